package com.drasaria.mobilesdk.models.entities;

import android.arch.persistence.room.Entity;

/**
 * A row of the device_operation table.
 */
@Entity(tableName = "device_operation")
public class OstDeviceManagerOperation extends OstBaseEntity {
}
