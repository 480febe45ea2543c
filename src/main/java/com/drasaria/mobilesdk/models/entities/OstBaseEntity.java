package com.drasaria.mobilesdk.models.entities;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

/**
 * The five columns shared by the nine tables of OstSdkDatabase that hold data by id.
 */
public class OstBaseEntity {
  @PrimaryKey
  @NonNull
  public String id;

  @ColumnInfo(name = "parent_id")
  public String parentId;

  public String data;

  public String status;

  /**
   * A primitive, so Room makes uts NOT NULL and every insert must give it.
   */
  public double uts;
}
