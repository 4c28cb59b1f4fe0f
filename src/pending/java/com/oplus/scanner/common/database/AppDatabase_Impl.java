package com.oplus.scanner.common.database;

import Z.g_2;
import Z.h_2;

import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;
import androidx.room.m_2;
import androidx.room.t_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  private volatile UseImageInfoDao _useImageInfoDao;

  @NonNull
  @Override
  protected h_2 h(@NonNull final androidx.room.e_2 config) {
    final t_2 _openCallback = new t_2(config, new t_2.b_2(1) {
      @Override
      public void a(@NonNull final g_2 _db) {
        // id is an autoincrement primary key, and use_type and created_at are NOT NULL. IF NOT
        // EXISTS lets this run again on an existing file without failing.
        _db.t("CREATE TABLE IF NOT EXISTS `use_image_info` (`use_type` TEXT NOT NULL, `created_at` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        _db.t("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This identity hash must stay identical to the first hash passed with this callback. Any
        // schema change needs both updated together.
        _db.t("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '3ae689713c3b0d74e7bc00ceef237684')");
      }

      @Override
      public void b(@NonNull final g_2 _db) {
        // Drops the table first, then hands the database to each registered callback. The callback
        // list may be null.
        _db.t("DROP TABLE IF EXISTS `use_image_info`");
        if (AppDatabase_Impl.this.h != null) {
          for (int _i =0, _size =AppDatabase_Impl.this.h.size(); _i < _size; _i++) {
            ((RoomDatabase.b_2) AppDatabase_Impl.this.h.get(_i)).b(_db);
          }
        }
      }

      @Override
      public void c(@NonNull final g_2 _db) {
        if (AppDatabase_Impl.this.h != null) {
          for (int _i =0, _size =AppDatabase_Impl.this.h.size(); _i < _size; _i++) {
            ((RoomDatabase.b_2) AppDatabase_Impl.this.h.get(_i)).a(_db);
          }
        }
      }

      @Override
      public void d(@NonNull final g_2 _db) {
        // The opened database is stored before any registered callback sees it.
        AppDatabase_Impl.this.a = _db;
        AppDatabase_Impl.this.u(_db);
        if (AppDatabase_Impl.this.h != null) {
          for (int _i =0, _size =AppDatabase_Impl.this.h.size(); _i < _size; _i++) {
            ((RoomDatabase.b_2) AppDatabase_Impl.this.h.get(_i)).c(_db);
          }
        }
      }

      @Override
      public void e(@NonNull final g_2 _db) {
      }

      @Override
      public void f(@NonNull final g_2 _db) {
        X.b_2.a(_db);
      }

      @Override
      @NonNull
      public t_2.c_2 g(@NonNull final g_2 _db) {
        // This expected schema must match the CREATE statement exactly: names, types, NOT NULL,
        // and id as primary key position 1. If only one of them is edited, this check fails on
        // open.
        final HashMap<String, X.e_2.a_2> _columnsUseImageInfo = new HashMap<String, X.e_2.a_2>(3);
        _columnsUseImageInfo.put("use_type", new X.e_2.a_2("use_type", "TEXT", true, 0, null, 1));
        _columnsUseImageInfo.put("created_at", new X.e_2.a_2("created_at", "INTEGER", true, 0, null, 1));
        _columnsUseImageInfo.put("id", new X.e_2.a_2("id", "INTEGER", true, 1, null, 1));
        final HashSet<X.e_2.c_2> _foreignKeysUseImageInfo = new HashSet<X.e_2.c_2>(0);
        final HashSet<X.e_2.e_3> _indicesUseImageInfo = new HashSet<X.e_2.e_3>(0);
        final X.e_2 _infoUseImageInfo = new X.e_2("use_image_info", _columnsUseImageInfo, _foreignKeysUseImageInfo, _indicesUseImageInfo);
        final X.e_2 _existingUseImageInfo = X.e_2.a(_db, "use_image_info");
        // The table as it exists on disk is compared with the expected description. A mismatch
        // returns false with both descriptions for the error message.
        if (!_infoUseImageInfo.equals(_existingUseImageInfo)) {
          return new t_2.c_2(false, "use_image_info(com.oplus.scanner.common.database.UseImageInfo).\n"
                  + " Expected:\n" + _infoUseImageInfo + "\n"
                  + " Found:\n" + _existingUseImageInfo);
        }
        return new t_2.c_2(true, null);
      }
    }, "3ae689713c3b0d74e7bc00ceef237684", "825e6adc373258c8cd4655914ee152e9");
    final h_2.b_2 _sqliteConfig = h_2.b_2.a(config.a)
        .c(config.b)
        .b(_openCallback)
        .a();
    return config.c.a(_sqliteConfig);
  }

  @NonNull
  @Override
  protected m_2 g() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // use_image_info is the only table listed here, with no shadow tables and no views.
    return new m_2(this, _shadowTablesMap, _viewTables, "use_image_info");
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> p() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // The DAO needs no type converters, so an empty list is registered.
    _typeConvertersMap.put(UseImageInfoDao.class, UseImageInfoDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<Object>> o() {
    // No auto-migration specs or auto-migrations are declared.
    final HashSet<Class<Object>> _autoMigrationSpecsSet = new HashSet<Class<Object>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<W.a_2> j(
      @NonNull final Map<Class<Object>, Object> autoMigrationSpecsMap) {
    final List<W.a_2> _autoMigrations = new ArrayList<W.a_2>();
    return _autoMigrations;
  }

  @Override
  public UseImageInfoDao getUseImageInfoDao() {
    if (_useImageInfoDao != null) {
      return _useImageInfoDao;
    } else {
      synchronized(this) {
        if(_useImageInfoDao == null) {
          _useImageInfoDao = new UseImageInfoDaoImpl(this);
        }
        return _useImageInfoDao;
      }
    }
  }
}
