package com.drasaria.mobilesdk.models.entities;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

/**
 * A row of the session_key table: raw bytes by key.
 */
@Entity(tableName = "session_key")
public class OstSessionKey {
  /**
   * Keyed by key rather than id, so loops over the id tables skip this one.
   */
  @PrimaryKey
  @NonNull
  public String key;

  @NonNull
  public byte[] data;
}
