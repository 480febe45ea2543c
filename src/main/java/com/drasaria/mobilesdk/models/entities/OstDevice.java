package com.drasaria.mobilesdk.models.entities;

import android.arch.persistence.room.Entity;

/**
 * A row of the device table.
 */
@Entity(tableName = "device")
public class OstDevice extends OstBaseEntity {
}
