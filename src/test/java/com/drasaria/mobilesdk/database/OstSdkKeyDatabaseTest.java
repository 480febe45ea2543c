/*
 * Checks OstSdkKeyDatabase's bytes_storage through Room as a caller does. Bytes must survive a
 * reopen unchanged and a null data value must be refused. A 2-to-1 migration must be refused when
 * it changes the table's shape and accepted when it leaves the schema alone. clearAllTables must
 * empty the table only off the main thread, and an observer must hear of writes. Each build opens
 * keys.db, so later builds read what earlier ones wrote.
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
import android.database.sqlite.SQLiteConstraintException;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Opens, migrates, clears and watches OstSdkKeyDatabase's bytes_storage as a caller does.
 */
@RunWith(RobolectricTestRunner.class)
public class OstSdkKeyDatabaseTest {
  private static RoomDatabase.Builder<OstSdkKeyDatabase> builder() {
    return Room.databaseBuilder(RuntimeEnvironment.getApplication(), OstSdkKeyDatabase.class, "keys.db");
  }

  private static void write(RoomDatabase db, String id, byte[] data) {
    SupportSQLiteStatement insert = db.compileStatement("INSERT INTO bytes_storage (id, data) VALUES (?, ?)");
    insert.bindString(1, id);
    // Null is bound explicitly so nullDataIsRefused reaches the column's NOT NULL constraint,
    // which comes from @NonNull on OstSecureKey.data.
    if (data == null) {
      insert.bindNull(2);
    } else {
      insert.bindBlob(2, data);
    }
    insert.executeInsert();
  }

  private static int count(RoomDatabase db) {
    try (Cursor cursor = db.query("SELECT COUNT(*) FROM bytes_storage", null)) {
      cursor.moveToFirst();
      return cursor.getInt(0);
    }
  }

  @Test
  public void bytesReadBackAfterReopening() throws Exception {
    DatabaseJobs.run(() -> {
      OstSdkKeyDatabase db = builder().build();
      // The bytes include a zero and a -1, so exact equality on read-back covers both a zero byte
      // and a negative one.
      write(db, "key", new byte[] {0, 7, -1});
      db.close();

      db = builder().build();
      try (Cursor cursor = db.query("SELECT data FROM bytes_storage WHERE id = ?", new Object[] {"key"})) {
        assertTrue(cursor.moveToFirst());
        assertArrayEquals(new byte[] {0, 7, -1}, cursor.getBlob(0));
      }
      db.close();
    });
  }

  @Test
  public void nullDataIsRefused() throws Exception {
    DatabaseJobs.run(() -> {
      OstSdkKeyDatabase db = builder().build();
      assertThrows(SQLiteConstraintException.class, () -> write(db, "key", null));
      db.close();
    });
  }

  @Test
  public void migrationIsRefusedForAnotherShapeAndOpensAMatchingOne() throws Exception {
    DatabaseJobs.run(() -> {
      OstSdkKeyDatabase db = builder().build();
      write(db, "key", new byte[] {1});
      // Raising user_version to 2 makes each following open a downgrade to version 1, which needs
      // the 2-to-1 migrations given below.
      db.getOpenHelper().getWritableDatabase().setVersion(2);
      db.close();

      // The extra column makes the table differ from OstSecureKey, so Room's check after migrating
      // throws on the first open. The empty migration below then passes and finds the one row,
      // which shows the refused ALTER was not kept.
      OstSdkKeyDatabase refused = builder().addMigrations(DatabaseJobs.migrationFrom2(
          "ALTER TABLE bytes_storage ADD COLUMN extra TEXT")).build();
      IllegalStateException e = assertThrows(IllegalStateException.class,
          () -> refused.getOpenHelper().getWritableDatabase());
      assertTrue(e.getMessage(), e.getMessage().contains(
          "bytes_storage(com.drasaria.mobilesdk.models.entities.OstSecureKey)"));
      refused.close();

      db = builder().addMigrations(DatabaseJobs.migrationFrom2()).build();
      assertEquals(1, count(db));
      db.close();
    });
  }

  @Test
  public void clearAllTablesEmptiesBytesStorage() throws Exception {
    DatabaseJobs.run(() -> {
      OstSdkKeyDatabase db = builder().build();
      write(db, "key", new byte[] {1});
      db.clearAllTables();
      assertEquals(0, count(db));
      db.close();
    });
  }

  @Test
  public void clearAllTablesIsRefusedOnTheMainThread() {
    OstSdkKeyDatabase db = builder().build();
    // Outside DatabaseJobs.run the test is on the main looper's thread, which
    // ArchTaskExecutor.isMainThread reports, so Room refuses clearAllTables.
    assertThrows(IllegalStateException.class, db::clearAllTables);
    db.close();
  }

  @Test
  public void observerIsToldOfAWriteToBytesStorage() throws Exception {
    CompletableFuture<Set<String>> told = new CompletableFuture<>();
    OstSdkKeyDatabase db = builder().build();
    DatabaseJobs.run(() -> {
      db.getOpenHelper().getWritableDatabase();
      db.getInvalidationTracker().addObserver(new InvalidationTracker.Observer("bytes_storage") {
        @Override
        public void onInvalidated(Set<String> tables) {
          told.complete(tables);
        }
      });
      // The observer is told only after the transaction ends, on ArchTaskExecutor's disk thread,
      // hence the wait on the future below.
      db.runInTransaction(() -> write(db, "key", new byte[] {1}));
    });
    assertEquals(Collections.singleton("bytes_storage"), told.get(10, TimeUnit.SECONDS));
    db.close();
  }
}
