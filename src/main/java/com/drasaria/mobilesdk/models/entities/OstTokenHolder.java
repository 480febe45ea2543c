package com.drasaria.mobilesdk.models.entities;

import android.arch.persistence.room.Entity;

/**
 * A row of the token_holder table.
 */
@Entity(tableName = "token_holder")
public class OstTokenHolder extends OstBaseEntity {
}
