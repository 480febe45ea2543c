/*
 * Builds the Room open helper for a SQLite database of ten tables. Nine of them share one layout:
 * a text id key, optional parent_id, data and status text, and a required real uts. session_key
 * instead maps a text key to a required blob. The anonymous delegate given to RoomOpenHelper
 * creates or drops the schema, forwards create and open events to registered callbacks, and after
 * migrations checks each table's live shape against the expected one. createInvalidationTracker
 * watches the same ten table names, and clearAllTables empties them in one transaction before
 * checkpointing and compacting the file.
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

/**
 * Concrete subclass supplying the schema, open hook, change tracking and table wipe for
 * OstSdkDatabase. The table lists in createAllTables, dropAllTables, validateMigration,
 * createInvalidationTracker and clearAllTables must all stay in step with one another.
 */
public class OstSdkDatabase_Impl extends OstSdkDatabase {
  /**
   * Wraps the delegate in a RoomOpenHelper callback, then asks the configured factory for a helper
   * bound to the configured context and file name. The schema work runs later, when that helper
   * opens the database.
   */
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // 1 is the schema version. Of the two trailing strings, the first is the identity hash, which
    // must match the one written into room_master_table below. RoomOpenHelper compares the stored
    // identity against these when it opens an existing file.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Nine tables use this exact column layout. Besides the id key, uts is the only NOT NULL
        // column, and it is stored as REAL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `user` (`id` TEXT NOT NULL, `parent_id` TEXT, `data` TEXT, `status` TEXT, `uts` REAL NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `rule` (`id` TEXT NOT NULL, `parent_id` TEXT, `data` TEXT, `status` TEXT, `uts` REAL NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `token` (`id` TEXT NOT NULL, `parent_id` TEXT, `data` TEXT, `status` TEXT, `uts` REAL NOT NULL, PRIMARY KEY(`id`))");
        // transaction is an SQL keyword, so the backtick quoting here and in every other statement
        // naming this table cannot be dropped.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `transaction` (`id` TEXT NOT NULL, `parent_id` TEXT, `data` TEXT, `status` TEXT, `uts` REAL NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `device_operation` (`id` TEXT NOT NULL, `parent_id` TEXT, `data` TEXT, `status` TEXT, `uts` REAL NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `token_holder` (`id` TEXT NOT NULL, `parent_id` TEXT, `data` TEXT, `status` TEXT, `uts` REAL NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `session` (`id` TEXT NOT NULL, `parent_id` TEXT, `data` TEXT, `status` TEXT, `uts` REAL NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `device` (`id` TEXT NOT NULL, `parent_id` TEXT, `data` TEXT, `status` TEXT, `uts` REAL NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `device_manager` (`id` TEXT NOT NULL, `parent_id` TEXT, `data` TEXT, `status` TEXT, `uts` REAL NOT NULL, PRIMARY KEY(`id`))");
        // Unlike the nine record tables, session_key has only two columns, and its blob data may
        // not be null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `session_key` (`key` TEXT NOT NULL, `data` BLOB NOT NULL, PRIMARY KEY(`key`))");
        // Room's bookkeeping table holds the schema identity. It is created here but is neither
        // dropped in dropAllTables nor tracked for invalidation.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE with the fixed id 42 keeps a single identity row, so rerunning
        // creation overwrites the hash instead of failing on the primary key. The literal must
        // equal the identity hash passed to RoomOpenHelper below.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"c033afdd22e3421dbf8c19c266b20877\")");
      }

      // Drops the ten data tables with IF EXISTS, so it succeeds even on a partly created file.
      // room_master_table is left in place.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `user`");
        _db.execSQL("DROP TABLE IF EXISTS `rule`");
        _db.execSQL("DROP TABLE IF EXISTS `token`");
        _db.execSQL("DROP TABLE IF EXISTS `transaction`");
        _db.execSQL("DROP TABLE IF EXISTS `device_operation`");
        _db.execSQL("DROP TABLE IF EXISTS `token_holder`");
        _db.execSQL("DROP TABLE IF EXISTS `session`");
        _db.execSQL("DROP TABLE IF EXISTS `device`");
        _db.execSQL("DROP TABLE IF EXISTS `device_manager`");
        _db.execSQL("DROP TABLE IF EXISTS `session_key`");
      }

      // Runs after the tables are created on a fresh file. Callbacks run in list order, and a null
      // list simply skips the loop.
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
        // Publishes the open handle as mDatabase first, so the tracker setup and the callbacks
        // below can already reach the database through this object.
        mDatabase = _db;
        // Prepares change tracking on this connection before any registered callback runs, so the
        // tracker is ready before callbacks touch the tables.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Runs after migrations to confirm that each table matches the expected shape. Tables are
      // checked in the order below, and the first mismatch aborts the open with an exception
      // naming the table and printing both shapes.
      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Capacity 5 matches the five columns. Keys are column names, so each put must use the
        // same name as the Column it stores.
        final HashMap<String, TableInfo.Column> _columnsUser = new HashMap<String, TableInfo.Column>(5);
        // Arguments are name, declared type, not-null flag and primary-key position. Here id is
        // not null and first in the key; a position of 0 in the lines below marks a column outside
        // the key.
        _columnsUser.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsUser.put("parent_id", new TableInfo.Column("parent_id", "TEXT", false, 0));
        _columnsUser.put("data", new TableInfo.Column("data", "TEXT", false, 0));
        _columnsUser.put("status", new TableInfo.Column("status", "TEXT", false, 0));
        // uts must be marked not null here exactly as in the CREATE statement, or this check fails
        // on a correctly created table.
        _columnsUser.put("uts", new TableInfo.Column("uts", "REAL", true, 0));
        // No foreign keys or indices are expected, so the live table must have none either for
        // equals to pass.
        final HashSet<TableInfo.ForeignKey> _foreignKeysUser = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUser = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUser = new TableInfo("user", _columnsUser, _foreignKeysUser, _indicesUser);
        // TableInfo.read describes the table as it exists in the opened file, so the comparison
        // below is against the real on-disk shape.
        final TableInfo _existingUser = TableInfo.read(_db, "user");
        // Any difference in columns, types, nullability, key positions, foreign keys or indices
        // fails this check.
        if (! _infoUser.equals(_existingUser)) {
          // The message carries both the expected and found shapes so a failed migration can be
          // diagnosed from the log alone.
          throw new IllegalStateException("Migration didn't properly handle user(com.drasaria.mobilesdk.models.entities.OstUser).\n"
                  + " Expected:\n" + _infoUser + "\n"
                  + " Found:\n" + _existingUser);
        }
        // Same check as for user, repeated in turn for each of the remaining shared-layout tables.
        final HashMap<String, TableInfo.Column> _columnsRule = new HashMap<String, TableInfo.Column>(5);
        _columnsRule.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsRule.put("parent_id", new TableInfo.Column("parent_id", "TEXT", false, 0));
        _columnsRule.put("data", new TableInfo.Column("data", "TEXT", false, 0));
        _columnsRule.put("status", new TableInfo.Column("status", "TEXT", false, 0));
        _columnsRule.put("uts", new TableInfo.Column("uts", "REAL", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRule = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRule = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRule = new TableInfo("rule", _columnsRule, _foreignKeysRule, _indicesRule);
        final TableInfo _existingRule = TableInfo.read(_db, "rule");
        if (! _infoRule.equals(_existingRule)) {
          throw new IllegalStateException("Migration didn't properly handle rule(com.drasaria.mobilesdk.models.entities.OstRule).\n"
                  + " Expected:\n" + _infoRule + "\n"
                  + " Found:\n" + _existingRule);
        }
        final HashMap<String, TableInfo.Column> _columnsToken = new HashMap<String, TableInfo.Column>(5);
        _columnsToken.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsToken.put("parent_id", new TableInfo.Column("parent_id", "TEXT", false, 0));
        _columnsToken.put("data", new TableInfo.Column("data", "TEXT", false, 0));
        _columnsToken.put("status", new TableInfo.Column("status", "TEXT", false, 0));
        _columnsToken.put("uts", new TableInfo.Column("uts", "REAL", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysToken = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesToken = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoToken = new TableInfo("token", _columnsToken, _foreignKeysToken, _indicesToken);
        final TableInfo _existingToken = TableInfo.read(_db, "token");
        if (! _infoToken.equals(_existingToken)) {
          throw new IllegalStateException("Migration didn't properly handle token(com.drasaria.mobilesdk.models.entities.OstToken).\n"
                  + " Expected:\n" + _infoToken + "\n"
                  + " Found:\n" + _existingToken);
        }
        final HashMap<String, TableInfo.Column> _columnsTransaction = new HashMap<String, TableInfo.Column>(5);
        _columnsTransaction.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsTransaction.put("parent_id", new TableInfo.Column("parent_id", "TEXT", false, 0));
        _columnsTransaction.put("data", new TableInfo.Column("data", "TEXT", false, 0));
        _columnsTransaction.put("status", new TableInfo.Column("status", "TEXT", false, 0));
        _columnsTransaction.put("uts", new TableInfo.Column("uts", "REAL", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTransaction = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTransaction = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTransaction = new TableInfo("transaction", _columnsTransaction, _foreignKeysTransaction, _indicesTransaction);
        final TableInfo _existingTransaction = TableInfo.read(_db, "transaction");
        if (! _infoTransaction.equals(_existingTransaction)) {
          throw new IllegalStateException("Migration didn't properly handle transaction(com.drasaria.mobilesdk.models.entities.OstTransaction).\n"
                  + " Expected:\n" + _infoTransaction + "\n"
                  + " Found:\n" + _existingTransaction);
        }
        final HashMap<String, TableInfo.Column> _columnsDeviceOperation = new HashMap<String, TableInfo.Column>(5);
        _columnsDeviceOperation.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsDeviceOperation.put("parent_id", new TableInfo.Column("parent_id", "TEXT", false, 0));
        _columnsDeviceOperation.put("data", new TableInfo.Column("data", "TEXT", false, 0));
        _columnsDeviceOperation.put("status", new TableInfo.Column("status", "TEXT", false, 0));
        _columnsDeviceOperation.put("uts", new TableInfo.Column("uts", "REAL", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDeviceOperation = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDeviceOperation = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDeviceOperation = new TableInfo("device_operation", _columnsDeviceOperation, _foreignKeysDeviceOperation, _indicesDeviceOperation);
        final TableInfo _existingDeviceOperation = TableInfo.read(_db, "device_operation");
        if (! _infoDeviceOperation.equals(_existingDeviceOperation)) {
          throw new IllegalStateException("Migration didn't properly handle device_operation(com.drasaria.mobilesdk.models.entities.OstDeviceManagerOperation).\n"
                  + " Expected:\n" + _infoDeviceOperation + "\n"
                  + " Found:\n" + _existingDeviceOperation);
        }
        final HashMap<String, TableInfo.Column> _columnsTokenHolder = new HashMap<String, TableInfo.Column>(5);
        _columnsTokenHolder.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsTokenHolder.put("parent_id", new TableInfo.Column("parent_id", "TEXT", false, 0));
        _columnsTokenHolder.put("data", new TableInfo.Column("data", "TEXT", false, 0));
        _columnsTokenHolder.put("status", new TableInfo.Column("status", "TEXT", false, 0));
        _columnsTokenHolder.put("uts", new TableInfo.Column("uts", "REAL", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTokenHolder = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTokenHolder = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTokenHolder = new TableInfo("token_holder", _columnsTokenHolder, _foreignKeysTokenHolder, _indicesTokenHolder);
        final TableInfo _existingTokenHolder = TableInfo.read(_db, "token_holder");
        if (! _infoTokenHolder.equals(_existingTokenHolder)) {
          throw new IllegalStateException("Migration didn't properly handle token_holder(com.drasaria.mobilesdk.models.entities.OstTokenHolder).\n"
                  + " Expected:\n" + _infoTokenHolder + "\n"
                  + " Found:\n" + _existingTokenHolder);
        }
        final HashMap<String, TableInfo.Column> _columnsSession = new HashMap<String, TableInfo.Column>(5);
        _columnsSession.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsSession.put("parent_id", new TableInfo.Column("parent_id", "TEXT", false, 0));
        _columnsSession.put("data", new TableInfo.Column("data", "TEXT", false, 0));
        _columnsSession.put("status", new TableInfo.Column("status", "TEXT", false, 0));
        _columnsSession.put("uts", new TableInfo.Column("uts", "REAL", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSession = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSession = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSession = new TableInfo("session", _columnsSession, _foreignKeysSession, _indicesSession);
        final TableInfo _existingSession = TableInfo.read(_db, "session");
        if (! _infoSession.equals(_existingSession)) {
          throw new IllegalStateException("Migration didn't properly handle session(com.drasaria.mobilesdk.models.entities.OstSession).\n"
                  + " Expected:\n" + _infoSession + "\n"
                  + " Found:\n" + _existingSession);
        }
        final HashMap<String, TableInfo.Column> _columnsDevice = new HashMap<String, TableInfo.Column>(5);
        _columnsDevice.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsDevice.put("parent_id", new TableInfo.Column("parent_id", "TEXT", false, 0));
        _columnsDevice.put("data", new TableInfo.Column("data", "TEXT", false, 0));
        _columnsDevice.put("status", new TableInfo.Column("status", "TEXT", false, 0));
        _columnsDevice.put("uts", new TableInfo.Column("uts", "REAL", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDevice = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDevice = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDevice = new TableInfo("device", _columnsDevice, _foreignKeysDevice, _indicesDevice);
        final TableInfo _existingDevice = TableInfo.read(_db, "device");
        if (! _infoDevice.equals(_existingDevice)) {
          throw new IllegalStateException("Migration didn't properly handle device(com.drasaria.mobilesdk.models.entities.OstDevice).\n"
                  + " Expected:\n" + _infoDevice + "\n"
                  + " Found:\n" + _existingDevice);
        }
        final HashMap<String, TableInfo.Column> _columnsDeviceManager = new HashMap<String, TableInfo.Column>(5);
        _columnsDeviceManager.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsDeviceManager.put("parent_id", new TableInfo.Column("parent_id", "TEXT", false, 0));
        _columnsDeviceManager.put("data", new TableInfo.Column("data", "TEXT", false, 0));
        _columnsDeviceManager.put("status", new TableInfo.Column("status", "TEXT", false, 0));
        _columnsDeviceManager.put("uts", new TableInfo.Column("uts", "REAL", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDeviceManager = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDeviceManager = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDeviceManager = new TableInfo("device_manager", _columnsDeviceManager, _foreignKeysDeviceManager, _indicesDeviceManager);
        final TableInfo _existingDeviceManager = TableInfo.read(_db, "device_manager");
        if (! _infoDeviceManager.equals(_existingDeviceManager)) {
          throw new IllegalStateException("Migration didn't properly handle device_manager(com.drasaria.mobilesdk.models.entities.OstDeviceManager).\n"
                  + " Expected:\n" + _infoDeviceManager + "\n"
                  + " Found:\n" + _existingDeviceManager);
        }
        // session_key differs from the others: two columns, so capacity 2, with key as the sole
        // primary key and data as a NOT NULL BLOB.
        final HashMap<String, TableInfo.Column> _columnsSessionKey = new HashMap<String, TableInfo.Column>(2);
        _columnsSessionKey.put("key", new TableInfo.Column("key", "TEXT", true, 1));
        _columnsSessionKey.put("data", new TableInfo.Column("data", "BLOB", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSessionKey = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSessionKey = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSessionKey = new TableInfo("session_key", _columnsSessionKey, _foreignKeysSessionKey, _indicesSessionKey);
        final TableInfo _existingSessionKey = TableInfo.read(_db, "session_key");
        if (! _infoSessionKey.equals(_existingSessionKey)) {
          throw new IllegalStateException("Migration didn't properly handle session_key(com.drasaria.mobilesdk.models.entities.OstSessionKey).\n"
                  + " Expected:\n" + _infoSessionKey + "\n"
                  + " Found:\n" + _existingSessionKey);
        }
      }
    }, "c033afdd22e3421dbf8c19c266b20877", "c281472564447f2a2a3685094ac009bb");
    // Binds the callback to the configured context and database file name. The factory comes from
    // the DatabaseConfiguration, so the concrete SQLite helper is chosen by whoever built that
    // configuration.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // These ten names must match the created tables. A table left out here would not notify
    // invalidation observers when it changes.
    return new InvalidationTracker(this, "user","rule","token","transaction","device_operation","token_holder","session","device","device_manager","session_key");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, unless the database was built to allow that, since
    // the deletes, checkpoint and VACUUM all block on disk work.
    super.assertNotMainThread();
    // Opens, or reuses, the writable connection. This can trigger createAllTables or migration
    // validation if the file is not yet open.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All ten deletes share one transaction, so if any statement throws, none of the tables is
      // emptied.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `user`");
      _db.execSQL("DELETE FROM `rule`");
      _db.execSQL("DELETE FROM `token`");
      _db.execSQL("DELETE FROM `transaction`");
      _db.execSQL("DELETE FROM `device_operation`");
      _db.execSQL("DELETE FROM `token_holder`");
      _db.execSQL("DELETE FROM `session`");
      _db.execSQL("DELETE FROM `device`");
      _db.execSQL("DELETE FROM `device_manager`");
      _db.execSQL("DELETE FROM `session_key`");
      // Reached only after every delete succeeds. Without it, endTransaction rolls the deletes
      // back.
      super.setTransactionSuccessful();
    } finally {
      // Runs on both success and failure, committing or rolling back the transaction started
      // above.
      super.endTransaction();
      // Forces a full WAL checkpoint so the deletions reach the main database file. The returned
      // cursor is closed at once because only the side effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite rejects VACUUM inside a transaction, so it is skipped while an outer transaction is
      // still open on this connection, as when clearAllTables is called within one.
      if (!_db.inTransaction()) {
        // Rebuilds the file to reclaim the pages freed by the deletes.
        _db.execSQL("VACUUM");
      }
    }
  }
}
