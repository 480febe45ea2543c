package com.drasaria.mobilesdk.models.entities;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

/**
 * A row of the bytes_storage table of OstSdkKeyDatabase: raw bytes by id.
 */
@Entity(tableName = "bytes_storage")
public class OstSecureKey {
  @PrimaryKey
  @NonNull
  public String id;

  @NonNull
  public byte[] data;
}
