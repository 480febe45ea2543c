package com.drasaria.mobilesdk.models.entities;

import android.arch.persistence.room.Entity;

/**
 * A row of the rule table.
 */
@Entity(tableName = "rule")
public class OstRule extends OstBaseEntity {
}
