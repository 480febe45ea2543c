package com.drasaria.mobilesdk.models.entities;

import android.arch.persistence.room.Entity;

/**
 * A row of the user table.
 */
@Entity(tableName = "user")
public class OstUser extends OstBaseEntity {
}
