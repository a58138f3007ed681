/*
 * Maps SpeedTest objects to rows of the SpeedTest table and back through Room. The constructor
 * builds three reusable statements on the shared RoomDatabase: a 43-column insert, a delete by id
 * and a delete of every row. Each write runs in a transaction that is marked successful only after
 * its statement returns, so endTransaction rolls back a statement that threw. Both queries turn
 * cursor rows into objects through readSpeedTest, which must read each column back in the same
 * type and converter form that bind writes it.
 */
package org.torvodor.database;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Room implementation of SpeedTestDAO, kept by hand like SpeedTestDatabase_Impl. Its column lists
 * must agree with the SpeedTest table created there.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public class SpeedTestDAO_Impl implements SpeedTestDAO {
  // The database every statement and query here runs against; it also owns the transactions the
  // write methods open and close.
  private final RoomDatabase __db;

  // One converter instance serves both directions: bind calls the from* methods and readSpeedTest
  // calls the matching to* methods, so a stored histogram, date or network-stats value only reads
  // back if both sides keep one format.
  private final SpeedTestConverters __speedTestConverters = new SpeedTestConverters();

  // Holds the compiled INSERT and fills it through bind; insert reuses it for every call.
  private final EntityInsertionAdapter __insertionAdapterOfSpeedTest;

  // Matches rows by id alone, so only the id of the object passed to delete matters.
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfSpeedTest;

  // Lets deleteAll reuse one compiled DELETE through acquire and release instead of compiling it
  // on each call.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public SpeedTestDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSpeedTest = new EntityInsertionAdapter<SpeedTest>(__db) {
      // With INSERT OR ABORT, a constraint conflict, such as a non-zero id that is already stored,
      // undoes this statement and makes insertAndReturnId throw.
      @Override
      public String createQuery() {
        // An id of 0 becomes NULL, so SQLite assigns the next AUTOINCREMENT value.
        return "INSERT OR ABORT INTO `SpeedTest`(`id`,`ssid`,`bssid`,`ping`,`download`,`upload`,`downloadHistogram`,`uploadHistogram`,`downloadedData`,`uploadedData`,`downloadStability`,`uploadStability`,`ip`,`ipType`,`internalIp`,`connectionType`,`connectionSub`,`signalStrength`,`encryptionType`,`carrier`,`latitude`,`longitude`,`accuracy`,`altitude`,`verticalAccuracy`,`speed`,`locationProvider`,`device`,`os`,`osVersion`,`version`,`comment`,`testDate`,`userId`,`testType`,`deviceName`,`serverId`,`provider`,`databaseId`,`symbol`,`localTest`,`scNetworkStats`,`isp`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Placeholder n takes the n-th column of the INSERT list, so a new column must be added at
      // the same position in that list, in this method and in readSpeedTest. Each boxed field that
      // is null binds SQL NULL.
      @Override
      public void bind(SupportSQLiteStatement stmt, SpeedTest value) {
        // The primitive id is always bound; the nullif in the query is what turns 0 into a new
        // key.
        stmt.bindLong(1, value.id);
        if (value.ssid == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.ssid);
        }
        if (value.bssid == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.bssid);
        }
        if (value.ping == null) {
          stmt.bindNull(4);
        } else {
          // ping is a Float that is widened to double here and narrowed back by getFloat in
          // readSpeedTest, so 12.5f is stored as 12.5 and read back as 12.5f.
          stmt.bindDouble(4, value.ping);
        }
        if (value.download == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindDouble(5, value.download);
        }
        if (value.upload == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindDouble(6, value.upload);
        }
        // The float list is stored as one text column; a null result from the converter stores
        // NULL.
        final String _tmpDownloadHistogram = __speedTestConverters.fromFloatList(value.downloadHistogram);
        if (_tmpDownloadHistogram == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmpDownloadHistogram);
        }
        final String _tmpUploadHistogram = __speedTestConverters.fromFloatList(value.uploadHistogram);
        if (_tmpUploadHistogram == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, _tmpUploadHistogram);
        }
        if (value.downloadedData == null) {
          stmt.bindNull(9);
        } else {
          // Byte counts are bound as 64-bit integers and read back with getLong.
          stmt.bindLong(9, value.downloadedData);
        }
        if (value.uploadedData == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, value.uploadedData);
        }
        if (value.downloadStability == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindDouble(11, value.downloadStability);
        }
        if (value.uploadStability == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindDouble(12, value.uploadStability);
        }
        if (value.ip == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.ip);
        }
        if (value.ipType == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.ipType);
        }
        if (value.internalIp == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.internalIp);
        }
        if (value.connectionType == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.connectionType);
        }
        if (value.connectionSub == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.connectionSub);
        }
        if (value.signalStrength == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindLong(18, value.signalStrength);
        }
        if (value.encryptionType == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.encryptionType);
        }
        if (value.carrier == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.carrier);
        }
        if (value.latitude == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindDouble(21, value.latitude);
        }
        if (value.longitude == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindDouble(22, value.longitude);
        }
        if (value.accuracy == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindDouble(23, value.accuracy);
        }
        if (value.altitude == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindDouble(24, value.altitude);
        }
        if (value.verticalAccuracy == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindDouble(25, value.verticalAccuracy);
        }
        if (value.speed == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindDouble(26, value.speed);
        }
        if (value.locationProvider == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.locationProvider);
        }
        if (value.device == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.device);
        }
        if (value.os == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, value.os);
        }
        if (value.osVersion == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, value.osVersion);
        }
        if (value.version == null) {
          stmt.bindNull(31);
        } else {
          stmt.bindString(31, value.version);
        }
        if (value.comment == null) {
          stmt.bindNull(32);
        } else {
          stmt.bindString(32, value.comment);
        }
        // The date goes in as a number, which is what lets getAll order rows by testDate in SQL.
        final Long _tmpTestDate = __speedTestConverters.fromDate(value.testDate);
        if (_tmpTestDate == null) {
          stmt.bindNull(33);
        } else {
          stmt.bindLong(33, _tmpTestDate);
        }
        if (value.userId == null) {
          stmt.bindNull(34);
        } else {
          stmt.bindLong(34, value.userId);
        }
        if (value.testType == null) {
          stmt.bindNull(35);
        } else {
          stmt.bindString(35, value.testType);
        }
        if (value.deviceName == null) {
          stmt.bindNull(36);
        } else {
          stmt.bindString(36, value.deviceName);
        }
        if (value.serverId == null) {
          stmt.bindNull(37);
        } else {
          stmt.bindLong(37, value.serverId);
        }
        if (value.provider == null) {
          stmt.bindNull(38);
        } else {
          stmt.bindString(38, value.provider);
        }
        if (value.databaseId == null) {
          stmt.bindNull(39);
        } else {
          stmt.bindLong(39, value.databaseId);
        }
        if (value.symbol == null) {
          stmt.bindNull(40);
        } else {
          stmt.bindString(40, value.symbol);
        }
        if (value.localTest == null) {
          stmt.bindNull(41);
        } else {
          // The Boolean is stored as 1 or 0; readSpeedTest treats any non-zero value as true.
          stmt.bindLong(41, value.localTest ? 1 : 0);
        }
        // The network stats object is stored as one text column through the converter.
        final String _tmpScNetworkStats = __speedTestConverters.fromNetworkStats(value.scNetworkStats);
        if (_tmpScNetworkStats == null) {
          stmt.bindNull(42);
        } else {
          stmt.bindString(42, _tmpScNetworkStats);
        }
        if (value.isp == null) {
          stmt.bindNull(43);
        } else {
          stmt.bindString(43, value.isp);
        }
      }
    };
    // Deleting an object whose id has no row changes nothing and does not throw.
    this.__deletionAdapterOfSpeedTest = new EntityDeletionOrUpdateAdapter<SpeedTest>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `SpeedTest` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SpeedTest value) {
        stmt.bindLong(1, value.id);
      }
    };
    // Takes no arguments, so it is bound nothing before it runs.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM SpeedTest";
      }
    };
  }

  // Returns the row id the insert produced, which after a 0 id is the key SQLite assigned; if the
  // insert throws, setTransactionSuccessful is skipped and the exception propagates after the
  // rollback.
  @Override
  public long insert(SpeedTest speedTest) {
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfSpeedTest.insertAndReturnId(speedTest);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // The count of deleted rows that handle reports is not passed on.
  @Override
  public void delete(SpeedTest speedTest) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfSpeedTest.handle(speedTest);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // The statement is acquired before the transaction and released in finally, after
  // endTransaction, so it goes back for reuse even when the delete throws.
  @Override
  public void deleteAll() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  // Ties on testDate fall back to id, so of two tests stored with the same date and ids 4 and 7, 7
  // comes first. SQLite sorts NULL below every value, so tests without a date come last. An empty
  // table gives an empty list, not null.
  @Override
  public List<SpeedTest> getAll() {
    final String _sql = "SELECT * FROM SpeedTest ORDER BY testDate DESC, id DESC";
    // Zero bound arguments; the query object is released in finally so it can be reused.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // The list is sized to the cursor's row count up front, so it does not grow while rows are
      // added.
      final List<SpeedTest> _result = new ArrayList<SpeedTest>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(readSpeedTest(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns null when no row has the id; id is the key, so at most one row can match.
  @Override
  public SpeedTest getSpeedTestWithId(int id) {
    final String _sql = "SELECT * FROM SpeedTest WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // The int id is widened to long for binding.
    _statement.bindLong(1, id);
    final Cursor _cursor = __db.query(_statement);
    try {
      return _cursor.moveToFirst() ? readSpeedTest(_cursor) : null;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Reads the cursor's current row and leaves the cursor where it is. Each column is found by
  // name, so the SELECT column order does not matter, but a missing column makes
  // getColumnIndexOrThrow throw. The isNull checks keep NULL as null, because getFloat, getInt and
  // getLong would return 0 for it.
  private SpeedTest readSpeedTest(Cursor cursor) {
    final SpeedTest speedTest = new SpeedTest();
    int _index;
    // id is read without a NULL check because it is the row's key.
    speedTest.id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
    _index = cursor.getColumnIndexOrThrow("ssid");
    speedTest.ssid = cursor.isNull(_index) ? null : cursor.getString(_index);
    _index = cursor.getColumnIndexOrThrow("bssid");
    speedTest.bssid = cursor.isNull(_index) ? null : cursor.getString(_index);
    _index = cursor.getColumnIndexOrThrow("ping");
    speedTest.ping = cursor.isNull(_index) ? null : cursor.getFloat(_index);
    _index = cursor.getColumnIndexOrThrow("download");
    speedTest.download = cursor.isNull(_index) ? null : cursor.getFloat(_index);
    _index = cursor.getColumnIndexOrThrow("upload");
    speedTest.upload = cursor.isNull(_index) ? null : cursor.getFloat(_index);
    _index = cursor.getColumnIndexOrThrow("downloadHistogram");
    // The converter only sees non-NULL text; a NULL column gives a null list without calling it.
    speedTest.downloadHistogram = cursor.isNull(_index) ? null : __speedTestConverters.toFloatList(cursor.getString(_index));
    _index = cursor.getColumnIndexOrThrow("uploadHistogram");
    speedTest.uploadHistogram = cursor.isNull(_index) ? null : __speedTestConverters.toFloatList(cursor.getString(_index));
    _index = cursor.getColumnIndexOrThrow("downloadedData");
    speedTest.downloadedData = cursor.isNull(_index) ? null : cursor.getLong(_index);
    _index = cursor.getColumnIndexOrThrow("uploadedData");
    speedTest.uploadedData = cursor.isNull(_index) ? null : cursor.getLong(_index);
    _index = cursor.getColumnIndexOrThrow("downloadStability");
    speedTest.downloadStability = cursor.isNull(_index) ? null : cursor.getFloat(_index);
    _index = cursor.getColumnIndexOrThrow("uploadStability");
    speedTest.uploadStability = cursor.isNull(_index) ? null : cursor.getFloat(_index);
    _index = cursor.getColumnIndexOrThrow("ip");
    speedTest.ip = cursor.isNull(_index) ? null : cursor.getString(_index);
    _index = cursor.getColumnIndexOrThrow("ipType");
    speedTest.ipType = cursor.isNull(_index) ? null : cursor.getString(_index);
    _index = cursor.getColumnIndexOrThrow("internalIp");
    speedTest.internalIp = cursor.isNull(_index) ? null : cursor.getString(_index);
    _index = cursor.getColumnIndexOrThrow("connectionType");
    speedTest.connectionType = cursor.isNull(_index) ? null : cursor.getString(_index);
    _index = cursor.getColumnIndexOrThrow("connectionSub");
    speedTest.connectionSub = cursor.isNull(_index) ? null : cursor.getString(_index);
    _index = cursor.getColumnIndexOrThrow("signalStrength");
    speedTest.signalStrength = cursor.isNull(_index) ? null : cursor.getInt(_index);
    _index = cursor.getColumnIndexOrThrow("encryptionType");
    speedTest.encryptionType = cursor.isNull(_index) ? null : cursor.getString(_index);
    _index = cursor.getColumnIndexOrThrow("carrier");
    speedTest.carrier = cursor.isNull(_index) ? null : cursor.getString(_index);
    _index = cursor.getColumnIndexOrThrow("latitude");
    speedTest.latitude = cursor.isNull(_index) ? null : cursor.getDouble(_index);
    _index = cursor.getColumnIndexOrThrow("longitude");
    speedTest.longitude = cursor.isNull(_index) ? null : cursor.getDouble(_index);
    _index = cursor.getColumnIndexOrThrow("accuracy");
    speedTest.accuracy = cursor.isNull(_index) ? null : cursor.getFloat(_index);
    _index = cursor.getColumnIndexOrThrow("altitude");
    speedTest.altitude = cursor.isNull(_index) ? null : cursor.getDouble(_index);
    _index = cursor.getColumnIndexOrThrow("verticalAccuracy");
    speedTest.verticalAccuracy = cursor.isNull(_index) ? null : cursor.getFloat(_index);
    _index = cursor.getColumnIndexOrThrow("speed");
    speedTest.speed = cursor.isNull(_index) ? null : cursor.getFloat(_index);
    _index = cursor.getColumnIndexOrThrow("locationProvider");
    speedTest.locationProvider = cursor.isNull(_index) ? null : cursor.getString(_index);
    _index = cursor.getColumnIndexOrThrow("device");
    speedTest.device = cursor.isNull(_index) ? null : cursor.getString(_index);
    _index = cursor.getColumnIndexOrThrow("os");
    speedTest.os = cursor.isNull(_index) ? null : cursor.getString(_index);
    _index = cursor.getColumnIndexOrThrow("osVersion");
    speedTest.osVersion = cursor.isNull(_index) ? null : cursor.getString(_index);
    _index = cursor.getColumnIndexOrThrow("version");
    speedTest.version = cursor.isNull(_index) ? null : cursor.getString(_index);
    _index = cursor.getColumnIndexOrThrow("comment");
    speedTest.comment = cursor.isNull(_index) ? null : cursor.getString(_index);
    _index = cursor.getColumnIndexOrThrow("testDate");
    // toDate gets the stored number only when the column is not NULL, mirroring fromDate in bind.
    speedTest.testDate = cursor.isNull(_index) ? null : __speedTestConverters.toDate(cursor.getLong(_index));
    _index = cursor.getColumnIndexOrThrow("userId");
    speedTest.userId = cursor.isNull(_index) ? null : cursor.getInt(_index);
    _index = cursor.getColumnIndexOrThrow("testType");
    speedTest.testType = cursor.isNull(_index) ? null : cursor.getString(_index);
    _index = cursor.getColumnIndexOrThrow("deviceName");
    speedTest.deviceName = cursor.isNull(_index) ? null : cursor.getString(_index);
    _index = cursor.getColumnIndexOrThrow("serverId");
    speedTest.serverId = cursor.isNull(_index) ? null : cursor.getInt(_index);
    _index = cursor.getColumnIndexOrThrow("provider");
    speedTest.provider = cursor.isNull(_index) ? null : cursor.getString(_index);
    _index = cursor.getColumnIndexOrThrow("databaseId");
    speedTest.databaseId = cursor.isNull(_index) ? null : cursor.getInt(_index);
    _index = cursor.getColumnIndexOrThrow("symbol");
    speedTest.symbol = cursor.isNull(_index) ? null : cursor.getString(_index);
    _index = cursor.getColumnIndexOrThrow("localTest");
    // Any non-zero integer reads as true, not just the 1 that bind writes.
    speedTest.localTest = cursor.isNull(_index) ? null : cursor.getInt(_index) != 0;
    _index = cursor.getColumnIndexOrThrow("scNetworkStats");
    // Text is turned back into the network stats object only when the column is not NULL.
    speedTest.scNetworkStats = cursor.isNull(_index) ? null : __speedTestConverters.toNetworkStats(cursor.getString(_index));
    _index = cursor.getColumnIndexOrThrow("isp");
    speedTest.isp = cursor.isNull(_index) ? null : cursor.getString(_index);
    return speedTest;
  }
}
