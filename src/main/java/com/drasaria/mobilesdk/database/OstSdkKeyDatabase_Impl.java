/*
 * Builds the Room open helper for a separate single-table database, bytes_storage, which maps a
 * text id to a required blob. Its delegate creates or drops that table and forwards create and
 * open events to registered callbacks. After migrations, it checks the live table against the
 * expected two columns. Change tracking and clearAllTables cover the same single table.
 */
package com.drasaria.mobilesdk.database;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

public class OstSdkKeyDatabase_Impl extends OstSdkKeyDatabase {
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Schema version 1. The first trailing hash must equal the one written into room_master_table
    // in createAllTables, or opening an existing file fails the identity check.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Both columns are NOT NULL, so every row carries a blob. id alone is the primary key, so
        // a second plain insert with an existing id conflicts.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `bytes_storage` (`id` TEXT NOT NULL, `data` BLOB NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The fixed row id 42 with INSERT OR REPLACE keeps exactly one identity row even if
        // creation reruns.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"35bd4f2cc32db7275fac099af862e143\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `bytes_storage`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Publishes the handle before tracker setup and callbacks, which reach the database
        // through this object.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Capacity 2 for the two columns. Column takes name, type, not-null flag and key position,
        // so id sits at key position 1 and data is NOT NULL outside the key.
        final HashMap<String, TableInfo.Column> _columnsBytesStorage = new HashMap<String, TableInfo.Column>(2);
        _columnsBytesStorage.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsBytesStorage.put("data", new TableInfo.Column("data", "BLOB", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBytesStorage = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBytesStorage = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBytesStorage = new TableInfo("bytes_storage", _columnsBytesStorage, _foreignKeysBytesStorage, _indicesBytesStorage);
        final TableInfo _existingBytesStorage = TableInfo.read(_db, "bytes_storage");
        // Any mismatch, including a stray index or foreign key, aborts opening with both shapes in
        // the message.
        if (! _infoBytesStorage.equals(_existingBytesStorage)) {
          throw new IllegalStateException("Migration didn't properly handle bytes_storage(com.drasaria.mobilesdk.models.entities.OstSecureKey).\n"
                  + " Expected:\n" + _infoBytesStorage + "\n"
                  + " Found:\n" + _existingBytesStorage);
        }
      }
    }, "35bd4f2cc32db7275fac099af862e143", "b602696a99b24f8e455a210f45270040");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, "bytes_storage");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // Deletes every row inside the transaction. The checkpoint and VACUUM in the finally block
      // run even if this delete throws.
      _db.execSQL("DELETE FROM `bytes_storage`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM is skipped while an outer transaction remains open on this connection, since SQLite
      // rejects it inside one.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }
}
