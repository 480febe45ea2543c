package com.drasaria.mobilesdk.models.entities;

import android.arch.persistence.room.Entity;

/**
 * A row of the device_manager table.
 */
@Entity(tableName = "device_manager")
public class OstDeviceManager extends OstBaseEntity {
}
