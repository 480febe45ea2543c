/*
 * Declares the Room database holding only OstSecureKey entities, at schema version 1.
 */
package com.drasaria.mobilesdk.database;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.RoomDatabase;

import com.drasaria.mobilesdk.models.entities.OstSecureKey;

@Database(entities = {OstSecureKey.class}, version = 1)
abstract public class OstSdkKeyDatabase extends RoomDatabase {
}
