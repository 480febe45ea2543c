package com.drasaria.mobilesdk.models.entities;

import android.arch.persistence.room.Entity;

/**
 * A row of the token table.
 */
@Entity(tableName = "token")
public class OstToken extends OstBaseEntity {
}
