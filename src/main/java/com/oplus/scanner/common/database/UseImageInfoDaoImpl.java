/*
 * Room implementation of UseImageInfoDao over the use_image_info table. insert runs the insertion
 * adapter inside its own transaction. countByRange binds the four window starts, each paired with
 * now, into one aggregate query and maps its single result row into TimeRangeCounts.
 */
package com.oplus.scanner.common.database;

import androidx.sqlite.db.SupportSQLiteStatement;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import imageusage.UseImageInfo;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class UseImageInfoDaoImpl implements UseImageInfoDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<UseImageInfo> __insertionAdapterOfUseImageInfo;

  private final EntityDeletionOrUpdateAdapter<UseImageInfo> __deletionAdapterOfUseImageInfo;

  private final EntityDeletionOrUpdateAdapter<UseImageInfo> __updateAdapterOfUseImageInfo;

  public UseImageInfoDaoImpl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUseImageInfo = new EntityInsertionAdapter<UseImageInfo>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns the next AUTOINCREMENT id. A
        // nonzero id is inserted as given, and OR ABORT makes a duplicate id fail the statement.
        return "INSERT OR ABORT INTO `use_image_info` (`use_type`,`created_at`,`id`) VALUES (?,?,nullif(?, 0))";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final UseImageInfo entity) {
        // A null use type binds NULL, which the NOT NULL use_type column rejects.
        if (entity.getUseType() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getUseType());
        }
        statement.bindLong(2, entity.getCreatedAt());
        statement.bindLong(3, entity.getId());
      }
    };
    this.__deletionAdapterOfUseImageInfo = new EntityDeletionOrUpdateAdapter<UseImageInfo>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "DELETE FROM `use_image_info` WHERE `id` = ?";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final UseImageInfo entity) {
        statement.bindLong(1, entity.getId());
      }
    };
    this.__updateAdapterOfUseImageInfo = new EntityDeletionOrUpdateAdapter<UseImageInfo>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "UPDATE OR ABORT `use_image_info` SET `use_type` = ?,`created_at` = ?,`id` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final UseImageInfo entity) {
        statement.bindString(1, entity.getUseType());
        statement.bindLong(2, entity.getCreatedAt());
        statement.bindLong(3, entity.getId());
        statement.bindLong(4, entity.getId());
      }
    };
  }

  // The DAO needs no type converters; the database reports this list in getRequiredTypeConverters.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insert(@NonNull final UseImageInfo item) {
    // Refuses to run inside a suspending transaction. endTransaction in finally rolls the insert
    // back if it threw before setTransactionSuccessful.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfUseImageInfo.insert(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public TimeRangeCounts countByRange(final long last7DaysStart, final long last30DaysStart,
      final long last90DaysStart, final long last1YearStart, final long now) {
    // One scan of the table computes all four counts, each SUM adding 1 for every row inside its
    // half-open window.
    final String _sql = "\n"
            + "    SELECT \n"
            + "        SUM(CASE WHEN created_at >= ? AND created_at < ? THEN 1 ELSE 0 END) as last7Days,\n"
            + "        SUM(CASE WHEN created_at >= ? AND created_at < ? THEN 1 ELSE 0 END) as last30Days,\n"
            + "        SUM(CASE WHEN created_at >= ? AND created_at < ? THEN 1 ELSE 0 END) as last90Days,\n"
            + "        SUM(CASE WHEN created_at >= ? AND created_at < ? THEN 1 ELSE 0 END) as last1Year\n"
            + "    FROM use_image_info\n";
    // Eight placeholders are bound as (start, now) pairs in SELECT order; e.g. with now = 1000 and
    // last7DaysStart = 400, a row at 500 counts toward last7Days, while rows at 399 or 1000 do
    // not.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 8);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, last7DaysStart);
    _argIndex = 2;
    _statement.bindLong(_argIndex, now);
    _argIndex = 3;
    _statement.bindLong(_argIndex, last30DaysStart);
    _argIndex = 4;
    _statement.bindLong(_argIndex, now);
    _argIndex = 5;
    _statement.bindLong(_argIndex, last90DaysStart);
    _argIndex = 6;
    _statement.bindLong(_argIndex, now);
    _argIndex = 7;
    _statement.bindLong(_argIndex, last1YearStart);
    _argIndex = 8;
    _statement.bindLong(_argIndex, now);
    __db.assertNotSuspendingTransaction();
    // The statement comes from RoomSQLiteQuery's shared pool, so the finally block must close the
    // cursor and release the statement even when reading fails.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final TimeRangeCounts _result;
      if (_cursor.moveToFirst()) {
        final int _tmpLast7Days;
        // Columns are read by position 0 to 3, matching the order of the aliases in the SELECT.
        _tmpLast7Days = _cursor.getInt(0);
        final int _tmpLast30Days;
        _tmpLast30Days = _cursor.getInt(1);
        final int _tmpLast90Days;
        _tmpLast90Days = _cursor.getInt(2);
        final int _tmpLast1Year;
        _tmpLast1Year = _cursor.getInt(3);
        _result = new TimeRangeCounts(_tmpLast7Days,_tmpLast30Days,_tmpLast90Days,_tmpLast1Year);
      } else {
        // null is returned only when the cursor has no row.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
