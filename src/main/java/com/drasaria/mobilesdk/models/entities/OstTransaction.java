package com.drasaria.mobilesdk.models.entities;

import android.arch.persistence.room.Entity;

/**
 * A row of the transaction table.
 */
@Entity(tableName = "transaction")
public class OstTransaction extends OstBaseEntity {
}
