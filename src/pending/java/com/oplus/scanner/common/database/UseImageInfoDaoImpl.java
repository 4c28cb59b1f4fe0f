package com.oplus.scanner.common.database;

import Z.l_2;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;
import androidx.room.g_2;
import androidx.room.h_2;
import androidx.room.u_2;

import imageusage.UseImageInfo;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class UseImageInfoDaoImpl implements UseImageInfoDao {
  private final RoomDatabase __db;

  private final h_2<UseImageInfo> __insertionAdapterOfUseImageInfo;

  private final g_2<UseImageInfo> __deletionAdapterOfUseImageInfo;

  private final g_2<UseImageInfo> __updateAdapterOfUseImageInfo;

  public UseImageInfoDaoImpl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUseImageInfo = new h_2<UseImageInfo>(__db) {
      @Override
      @NonNull
      protected String e() {
        // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns the next autoincrement id. A
        // non-zero id is stored as given, and a duplicate aborts the insert.
        return "INSERT OR ABORT INTO `use_image_info` (`use_type`,`created_at`,`id`) VALUES (?,?,nullif(?, 0))";
      }

      // Positions 1 to 3 must follow the column order in the INSERT: use_type, created_at, id.
      @Override
      protected void i(@NonNull final l_2 statement,
          @NonNull final UseImageInfo entity) {
        if (entity.getUseType() == null) {
          statement.T(1);
        } else {
          statement.u(1, entity.getUseType());
        }
        statement.F(2, entity.getCreatedAt());
        statement.F(3, entity.getId());
      }
    };
    this.__deletionAdapterOfUseImageInfo = new g_2<UseImageInfo>(__db) {
      @Override
      @NonNull
      protected String e() {
        return "DELETE FROM `use_image_info` WHERE `id` = ?";
      }
    };
    this.__updateAdapterOfUseImageInfo = new g_2<UseImageInfo>(__db) {
      @Override
      @NonNull
      protected String e() {
        return "UPDATE OR ABORT `use_image_info` SET `use_type` = ?,`created_at` = ?,`id` = ? WHERE `id` = ?";
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insert(@NonNull final UseImageInfo item) {
    __db.d();
    __db.e();
    try {
      __insertionAdapterOfUseImageInfo.j(item);
      __db.B();
    } finally {
      __db.i();
    }
  }

  @Override
  public TimeRangeCounts countByRange(final long last7DaysStart, final long last30DaysStart,
      final long last90DaysStart, final long last1YearStart, final long now) {
    // Each CASE adds 1 for a row inside that window and 0 otherwise. Every window's placeholders
    // come in pairs, start first and then now.
    final String _sql = "\n"
            + "    SELECT \n"
            + "        SUM(CASE WHEN created_at >= ? AND created_at < ? THEN 1 ELSE 0 END) as last7Days,\n"
            + "        SUM(CASE WHEN created_at >= ? AND created_at < ? THEN 1 ELSE 0 END) as last30Days,\n"
            + "        SUM(CASE WHEN created_at >= ? AND created_at < ? THEN 1 ELSE 0 END) as last90Days,\n"
            + "        SUM(CASE WHEN created_at >= ? AND created_at < ? THEN 1 ELSE 0 END) as last1Year\n"
            + "    FROM use_image_info\n";
    // 8 is the number of placeholders: four windows with two bounds each.
    final u_2 _statement = u_2.c(_sql, 8);
    int _argIndex = 1;
    // Arguments are bound in placeholder order. Swapping a start and a now would give empty
    // windows.
    _statement.F(_argIndex, last7DaysStart);
    _argIndex = 2;
    _statement.F(_argIndex, now);
    _argIndex = 3;
    _statement.F(_argIndex, last30DaysStart);
    _argIndex = 4;
    _statement.F(_argIndex, now);
    _argIndex = 5;
    _statement.F(_argIndex, last90DaysStart);
    _argIndex = 6;
    _statement.F(_argIndex, now);
    _argIndex = 7;
    _statement.F(_argIndex, last1YearStart);
    _argIndex = 8;
    _statement.F(_argIndex, now);
    __db.d();
    final Cursor _cursor = X.b_2.b(__db, _statement, false, null);
    try {
      final TimeRangeCounts _result;
      // Column indexes 0 to 3 follow the SELECT order: last7Days, last30Days, last90Days,
      // last1Year.
      if (_cursor.moveToFirst()) {
        final int _tmpLast7Days;
        _tmpLast7Days = _cursor.getInt(0);
        final int _tmpLast30Days;
        _tmpLast30Days = _cursor.getInt(1);
        final int _tmpLast90Days;
        _tmpLast90Days = _cursor.getInt(2);
        final int _tmpLast1Year;
        _tmpLast1Year = _cursor.getInt(3);
        _result = new TimeRangeCounts(_tmpLast7Days,_tmpLast30Days,_tmpLast90Days,_tmpLast1Year);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // This cleanup runs even when reading the row throws.
      _cursor.close();
      _statement.g();
    }
  }
}
