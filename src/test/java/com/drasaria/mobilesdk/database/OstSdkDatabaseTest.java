/*
 * Drives OstSdkDatabase through Room as a caller does, checking raw rows with SQL. Rows must
 * survive a reopen, and a 2-to-1 migration must keep them when the schema matches but be refused
 * when a table's shape differs. Destructive fallback and clearAllTables must leave every table
 * empty, and an observer must hear only of its own tables. Each build opens the same ost.db, so
 * later builds read what earlier ones wrote.
 */
package com.drasaria.mobilesdk.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.database.Cursor;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Opens, migrates, clears and watches OstSdkDatabase as a caller does, through Room.
 */
@RunWith(RobolectricTestRunner.class)
public class OstSdkDatabaseTest {
  /**
   * The nine tables with OstBaseEntity's five columns; session_key has its own two columns and is
   * handled next to each use of this list.
   */
  private static final String[] TABLES = {"user", "rule", "token", "transaction",
      "device_operation", "token_holder", "session", "device", "device_manager"};

  private static RoomDatabase.Builder<OstSdkDatabase> builder() {
    return Room.databaseBuilder(RuntimeEnvironment.getApplication(), OstSdkDatabase.class, "ost.db");
  }

  /** Writes one row to each of the ten tables. */
  private static void writeRows(RoomDatabase db) {
    for (String table : TABLES) {
      // Table names go in backticks because transaction is an SQL keyword and would not parse
      // bare.
      SupportSQLiteStatement insert = db.compileStatement(
          "INSERT INTO `" + table + "` (id, parent_id, data, status, uts) VALUES (?, ?, ?, ?, ?)");
      insert.bindString(1, "id-" + table);
      insert.bindString(2, "parent");
      insert.bindString(3, "{}");
      insert.bindString(4, "ACTIVATED");
      insert.bindDouble(5, 1.5);
      insert.executeInsert();
    }
    SupportSQLiteStatement insert = db.compileStatement("INSERT INTO session_key (key, data) VALUES (?, ?)");
    insert.bindString(1, "key");
    insert.bindBlob(2, new byte[] {1, 2, 3});
    insert.executeInsert();
  }

  private static int count(RoomDatabase db, String table) {
    try (Cursor cursor = db.query("SELECT COUNT(*) FROM `" + table + "`", null)) {
      cursor.moveToFirst();
      return cursor.getInt(0);
    }
  }

  private static void assertEveryTableEmpty(RoomDatabase db) {
    for (String table : TABLES) {
      assertEquals(table, 0, count(db, table));
    }
    assertEquals(0, count(db, "session_key"));
  }

  /** Opens the file written at version 1 as if it were at version 2. */
  private static void markVersion2() {
    // Room creates the file at version 1. Raising user_version to 2 makes the next open a
    // downgrade from 2 to 1, which Room accepts only with a matching migration or with destructive
    // fallback.
    OstSdkDatabase db = builder().build();
    db.getOpenHelper().getWritableDatabase().setVersion(2);
    db.close();
  }

  @Test
  public void rowsOfEveryTableReadBackAfterReopening() throws Exception {
    DatabaseJobs.run(() -> {
      OstSdkDatabase db = builder().build();
      writeRows(db);
      db.close();

      db = builder().build();
      for (String table : TABLES) {
        try (Cursor cursor = db.query("SELECT id, parent_id, data, status, uts FROM `" + table + "`", null)) {
          assertTrue(table, cursor.moveToFirst());
          assertEquals("id-" + table, cursor.getString(0));
          assertEquals("parent", cursor.getString(1));
          assertEquals("{}", cursor.getString(2));
          assertEquals("ACTIVATED", cursor.getString(3));
          assertEquals(1.5, cursor.getDouble(4), 0);
        }
      }
      try (Cursor cursor = db.query("SELECT data FROM session_key WHERE key = ?", new Object[] {"key"})) {
        assertTrue(cursor.moveToFirst());
        assertArrayEquals(new byte[] {1, 2, 3}, cursor.getBlob(0));
      }
      db.close();
    });
  }

  @Test
  public void migrationOfMatchingSchemaOpensWithRowsKept() throws Exception {
    DatabaseJobs.run(() -> {
      OstSdkDatabase db = builder().build();
      writeRows(db);
      db.close();
      markVersion2();

      // Even with an empty migration, Room checks every table against its entity. It finds them
      // unchanged and sets the version back to 1, so the rows are kept.
      db = builder().addMigrations(DatabaseJobs.migrationFrom2()).build();
      assertEquals(1, db.getOpenHelper().getWritableDatabase().getVersion());
      assertEquals(1, count(db, "device"));
      db.close();
    });
  }

  @Test
  public void migrationLeavingTableOfAnotherShapeIsRefused() {
    markVersion2();
    // data is recreated as TEXT where OstSessionKey needs a blob, so Room's check after migrating
    // fails on session_key.
    OstSdkDatabase db = builder().addMigrations(DatabaseJobs.migrationFrom2(
        "DROP TABLE session_key",
        "CREATE TABLE session_key (key TEXT NOT NULL PRIMARY KEY, data TEXT NOT NULL)")).build();

    IllegalStateException e = assertThrows(IllegalStateException.class,
        () -> db.getOpenHelper().getWritableDatabase());
    assertTrue(e.getMessage(), e.getMessage().contains(
        "session_key(com.drasaria.mobilesdk.models.entities.OstSessionKey)"));
  }

  @Test
  public void destructiveFallbackRecreatesEmptyTables() throws Exception {
    DatabaseJobs.run(() -> {
      OstSdkDatabase db = builder().build();
      writeRows(db);
      // With token gone and no migration from 2, only destructive fallback lets the next open
      // succeed. It recreates every table, so count on token works again and finds zero rows.
      db.getOpenHelper().getWritableDatabase().execSQL("DROP TABLE token");
      db.getOpenHelper().getWritableDatabase().setVersion(2);
      db.close();

      db = builder().fallbackToDestructiveMigration().build();
      assertEveryTableEmpty(db);
      db.close();
    });
  }

  @Test
  public void clearAllTablesEmptiesEveryTable() throws Exception {
    DatabaseJobs.run(() -> {
      OstSdkDatabase db = builder().build();
      writeRows(db);
      db.clearAllTables();
      assertEveryTableEmpty(db);
      db.close();
    });
  }

  @Test
  public void clearAllTablesIsRefusedOnTheMainThread() {
    OstSdkDatabase db = builder().build();
    // The test body runs on the main looper's thread, which ArchTaskExecutor.isMainThread reports,
    // so Room refuses the call; inside DatabaseJobs.run the same call is allowed.
    assertThrows(IllegalStateException.class, db::clearAllTables);
    db.close();
  }

  @Test
  public void observerIsToldOnlyOfTheTablesItWatches() throws Exception {
    CompletableFuture<Set<String>> told = new CompletableFuture<>();
    OstSdkDatabase db = builder().build();
    DatabaseJobs.run(() -> {
      db.getOpenHelper().getWritableDatabase();
      db.getInvalidationTracker().addObserver(new InvalidationTracker.Observer("session_key", "user") {
        @Override
        public void onInvalidated(Set<String> tables) {
          told.complete(tables);
        }
      });
      // rule is not watched, so this insert must not reach the observer. Giving only id and uts is
      // enough because the other String columns are nullable, while uts, a primitive double, is
      // NOT NULL.
      db.runInTransaction(() -> db.getOpenHelper().getWritableDatabase().execSQL(
          "INSERT INTO rule (id, uts) VALUES (?, ?)", new Object[] {"r", 1.0}));
      db.runInTransaction(() -> db.getOpenHelper().getWritableDatabase().execSQL(
          "INSERT INTO user (id, uts) VALUES (?, ?)", new Object[] {"u", 1.0}));
    });
    // Room tells observers only after a transaction ends, on ArchTaskExecutor's disk thread, so
    // the test waits on the future instead of checking at once.
    assertEquals(Collections.singleton("user"), told.get(10, TimeUnit.SECONDS));
    db.close();
  }
}
