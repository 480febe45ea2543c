package com.drasaria.mobilesdk.models.entities;

import android.arch.persistence.room.Entity;

/**
 * A row of the session table.
 */
@Entity(tableName = "session")
public class OstSession extends OstBaseEntity {
}
