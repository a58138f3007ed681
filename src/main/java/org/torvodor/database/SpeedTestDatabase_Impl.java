/*
 * Concrete SpeedTestDatabase that Room builds. createOpenHelper supplies a RoomOpenHelper delegate
 * that the SQLite open helper calls on each open: it creates the SpeedTest table and the
 * room_master_table identity row on first creation, drops tables when the schema is rebuilt, and
 * checks the table after a migration. The open hook also starts the invalidation tracker for the
 * SpeedTest table. clearAllTables empties that table. speedTestDAO lazily creates one shared DAO
 * for this database.
 */
package org.torvodor.database;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings({"unchecked", "deprecation"})
public class SpeedTestDatabase_Impl extends SpeedTestDatabase {
  // volatile so that a DAO written inside the lock in speedTestDAO is fully visible to threads
  // reading it without the lock.
  private volatile SpeedTestDAO _speedTestDAO;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate version 2 matches the @Database version. The identity string passed after the
    // delegate is the same one stored in room_master_table, which lets an opened file be matched
    // against this schema.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // This column list already includes the four columns MIGRATION_1_2 adds, so a fresh
        // install and an upgraded version 1 file should end with the same table; validateMigration
        // checks the upgraded case.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `SpeedTest` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `ssid` TEXT, `bssid` TEXT, `ping` REAL, `download` REAL, `upload` REAL, `downloadHistogram` TEXT, `uploadHistogram` TEXT, `downloadedData` INTEGER, `uploadedData` INTEGER, `downloadStability` REAL, `uploadStability` REAL, `ip` TEXT, `ipType` TEXT, `internalIp` TEXT, `connectionType` TEXT, `connectionSub` TEXT, `signalStrength` INTEGER, `encryptionType` TEXT, `carrier` TEXT, `latitude` REAL, `longitude` REAL, `accuracy` REAL, `altitude` REAL, `verticalAccuracy` REAL, `speed` REAL, `locationProvider` TEXT, `device` TEXT, `os` TEXT, `osVersion` TEXT, `version` TEXT, `comment` TEXT, `testDate` INTEGER, `userId` INTEGER, `testType` TEXT, `deviceName` TEXT, `serverId` INTEGER, `provider` TEXT, `databaseId` INTEGER, `symbol` TEXT, `localTest` INTEGER, `scNetworkStats` TEXT, `isp` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on the fixed id 42 keeps exactly one identity row, however often it
        // runs.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"285cc83b6f8ddd609ae9895ac991a8be\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // When the schema is rebuilt, this runs before createAllTables, so only the entity table
        // needs dropping here.
        _db.execSQL("DROP TABLE IF EXISTS `SpeedTest`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // No callbacks are added in SpeedTestDatabase.open, so the list may be null or empty; both
        // cases skip the loop.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set before the tracker starts and before the callbacks run, so both see the
        // open database.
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
        // Capacity 43 equals the number of columns put below. Only `id` is NOT NULL and has
        // primary key position 1; every other column is nullable with position 0.
        final HashMap<String, TableInfo.Column> _columnsSpeedTest = new HashMap<String, TableInfo.Column>(43);
        _columnsSpeedTest.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsSpeedTest.put("ssid", new TableInfo.Column("ssid", "TEXT", false, 0));
        _columnsSpeedTest.put("bssid", new TableInfo.Column("bssid", "TEXT", false, 0));
        _columnsSpeedTest.put("ping", new TableInfo.Column("ping", "REAL", false, 0));
        _columnsSpeedTest.put("download", new TableInfo.Column("download", "REAL", false, 0));
        _columnsSpeedTest.put("upload", new TableInfo.Column("upload", "REAL", false, 0));
        _columnsSpeedTest.put("downloadHistogram", new TableInfo.Column("downloadHistogram", "TEXT", false, 0));
        _columnsSpeedTest.put("uploadHistogram", new TableInfo.Column("uploadHistogram", "TEXT", false, 0));
        _columnsSpeedTest.put("downloadedData", new TableInfo.Column("downloadedData", "INTEGER", false, 0));
        _columnsSpeedTest.put("uploadedData", new TableInfo.Column("uploadedData", "INTEGER", false, 0));
        _columnsSpeedTest.put("downloadStability", new TableInfo.Column("downloadStability", "REAL", false, 0));
        _columnsSpeedTest.put("uploadStability", new TableInfo.Column("uploadStability", "REAL", false, 0));
        _columnsSpeedTest.put("ip", new TableInfo.Column("ip", "TEXT", false, 0));
        _columnsSpeedTest.put("ipType", new TableInfo.Column("ipType", "TEXT", false, 0));
        _columnsSpeedTest.put("internalIp", new TableInfo.Column("internalIp", "TEXT", false, 0));
        _columnsSpeedTest.put("connectionType", new TableInfo.Column("connectionType", "TEXT", false, 0));
        _columnsSpeedTest.put("connectionSub", new TableInfo.Column("connectionSub", "TEXT", false, 0));
        _columnsSpeedTest.put("signalStrength", new TableInfo.Column("signalStrength", "INTEGER", false, 0));
        _columnsSpeedTest.put("encryptionType", new TableInfo.Column("encryptionType", "TEXT", false, 0));
        _columnsSpeedTest.put("carrier", new TableInfo.Column("carrier", "TEXT", false, 0));
        _columnsSpeedTest.put("latitude", new TableInfo.Column("latitude", "REAL", false, 0));
        _columnsSpeedTest.put("longitude", new TableInfo.Column("longitude", "REAL", false, 0));
        _columnsSpeedTest.put("accuracy", new TableInfo.Column("accuracy", "REAL", false, 0));
        _columnsSpeedTest.put("altitude", new TableInfo.Column("altitude", "REAL", false, 0));
        _columnsSpeedTest.put("verticalAccuracy", new TableInfo.Column("verticalAccuracy", "REAL", false, 0));
        _columnsSpeedTest.put("speed", new TableInfo.Column("speed", "REAL", false, 0));
        _columnsSpeedTest.put("locationProvider", new TableInfo.Column("locationProvider", "TEXT", false, 0));
        _columnsSpeedTest.put("device", new TableInfo.Column("device", "TEXT", false, 0));
        _columnsSpeedTest.put("os", new TableInfo.Column("os", "TEXT", false, 0));
        _columnsSpeedTest.put("osVersion", new TableInfo.Column("osVersion", "TEXT", false, 0));
        _columnsSpeedTest.put("version", new TableInfo.Column("version", "TEXT", false, 0));
        _columnsSpeedTest.put("comment", new TableInfo.Column("comment", "TEXT", false, 0));
        _columnsSpeedTest.put("testDate", new TableInfo.Column("testDate", "INTEGER", false, 0));
        _columnsSpeedTest.put("userId", new TableInfo.Column("userId", "INTEGER", false, 0));
        _columnsSpeedTest.put("testType", new TableInfo.Column("testType", "TEXT", false, 0));
        _columnsSpeedTest.put("deviceName", new TableInfo.Column("deviceName", "TEXT", false, 0));
        _columnsSpeedTest.put("serverId", new TableInfo.Column("serverId", "INTEGER", false, 0));
        _columnsSpeedTest.put("provider", new TableInfo.Column("provider", "TEXT", false, 0));
        _columnsSpeedTest.put("databaseId", new TableInfo.Column("databaseId", "INTEGER", false, 0));
        _columnsSpeedTest.put("symbol", new TableInfo.Column("symbol", "TEXT", false, 0));
        _columnsSpeedTest.put("localTest", new TableInfo.Column("localTest", "INTEGER", false, 0));
        _columnsSpeedTest.put("scNetworkStats", new TableInfo.Column("scNetworkStats", "TEXT", false, 0));
        _columnsSpeedTest.put("isp", new TableInfo.Column("isp", "TEXT", false, 0));
        // The expected table has no foreign keys and no indices, so an existing table with either
        // fails the check.
        final HashSet<TableInfo.ForeignKey> _foreignKeysSpeedTest = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSpeedTest = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSpeedTest = new TableInfo("SpeedTest", _columnsSpeedTest, _foreignKeysSpeedTest, _indicesSpeedTest);
        // Reads the schema actually on disk, as it stands after the migration.
        final TableInfo _existingSpeedTest = TableInfo.read(_db, "SpeedTest");
        // Any difference in column names, types, nullability, primary key, foreign keys or indices
        // stops the open. For example, if the upgrade had not added `isp`, the table found would
        // lack it and this exception would be thrown.
        if (! _infoSpeedTest.equals(_existingSpeedTest)) {
          throw new IllegalStateException("Migration didn't properly handle SpeedTest(org.torvodor.database.SpeedTest).\n"
                  + " Expected:\n" + _infoSpeedTest + "\n"
                  + " Found:\n" + _existingSpeedTest);
        }
      }
    }, "285cc83b6f8ddd609ae9895ac991a8be", "500f17f782a8d2f463f2b976876ddab1");
    // The file name is the one given to Room.databaseBuilder, "speedtest" when opened through
    // SpeedTestDatabase.open.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
            .name(configuration.name)
            .callback(_openCallback)
            .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Observers registered for "SpeedTest" are told when writes change that table.
    return new InvalidationTracker(this, "SpeedTest");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    // The delete runs in a transaction, and endTransaction in finally rolls it back if
    // setTransactionSuccessful was not reached.
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `SpeedTest`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The cursor is closed at once; only the checkpoint's side effect of flushing the
      // write-ahead log is wanted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped while an outer transaction is
      // still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public SpeedTestDAO speedTestDAO() {
    // Fast path without the lock once the DAO exists.
    if (_speedTestDAO != null) {
      return _speedTestDAO;
    } else {
      synchronized(this) {
        // The second check under the lock ensures that two threads racing past the first check
        // create only one DAO.
        if(_speedTestDAO == null) {
          _speedTestDAO = new SpeedTestDAO_Impl(this);
        }
        return _speedTestDAO;
      }
    }
  }
}
