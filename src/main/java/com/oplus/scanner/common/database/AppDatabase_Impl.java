/*
 * Room database implementation holding one table, use_image_info, at schema version 1.
 * createOpenHelper sets up a RoomOpenHelper delegate that creates, drops and validates that table.
 * The delegate also relays create, open and destructive-migration events to the callbacks
 * registered on the database. The invalidation tracker watches the same table, and getUserDao
 * lazily builds the single DAO on top of this database.
 */
package com.oplus.scanner.common.database;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Volatile so the double-checked locking in getUserDao hands other threads a fully built DAO.
  private volatile UseImageInfoDao _useImageInfoDao;

  @NonNull
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // 1 is the schema version RoomOpenHelper compares with the version stored in the database file
    // when choosing between create, migrate and plain open.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase _db) {
        // Column names, types, NOT NULL flags and the primary key here must match what
        // onValidateSchema expects, or opening fails validation.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `use_image_info` (`use_type` TEXT NOT NULL, `created_at` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This hash string must equal the identity hash passed to RoomOpenHelper below, which
        // checks the stored value when the database is opened.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '3ae689713c3b0d74e7bc00ceef237684')");
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `use_image_info`");
        // Callbacks hear of a destructive migration only after the table has been dropped; a null
        // callback list skips notification.
        if (AppDatabase_Impl.this.mCallbacks != null) {
          for (int _i =0, _size =AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) AppDatabase_Impl.this.mCallbacks.get(_i)).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase _db) {
        if (AppDatabase_Impl.this.mCallbacks != null) {
          for (int _i =0, _size =AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) AppDatabase_Impl.this.mCallbacks.get(_i)).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase _db) {
        // The database reference is stored and the invalidation tracker initialized before
        // callbacks run, so callbacks can already use both.
        AppDatabase_Impl.this.mDatabase = _db;
        AppDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (AppDatabase_Impl.this.mCallbacks != null) {
          for (int _i =0, _size =AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) AppDatabase_Impl.this.mCallbacks.get(_i)).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase _db) {
        // Removes leftover FTS sync triggers after a migration; this schema declares no FTS table.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull final SupportSQLiteDatabase _db) {
        // Expected shape of use_image_info: each Column gives name, type, NOT NULL flag and
        // primary-key position, with only id at position 1. There are no foreign keys or indices.
        final HashMap<String, TableInfo.Column> _columnsUseImageInfo = new HashMap<String, TableInfo.Column>(3);
        _columnsUseImageInfo.put("use_type", new TableInfo.Column("use_type", "TEXT", true, 0, null, 1));
        _columnsUseImageInfo.put("created_at", new TableInfo.Column("created_at", "INTEGER", true, 0, null, 1));
        _columnsUseImageInfo.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUseImageInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUseImageInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUseImageInfo = new TableInfo("use_image_info", _columnsUseImageInfo, _foreignKeysUseImageInfo, _indicesUseImageInfo);
        final TableInfo _existingUseImageInfo = TableInfo.read(_db, "use_image_info");
        // Any difference from the table read from disk fails validation, and the message carries
        // both descriptions.
        if (!_infoUseImageInfo.equals(_existingUseImageInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "use_image_info(com.oplus.scanner.common.database.UseImageInfo).\n"
                  + " Expected:\n" + _infoUseImageInfo + "\n"
                  + " Found:\n" + _existingUseImageInfo);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "3ae689713c3b0d74e7bc00ceef237684", "825e6adc373258c8cd4655914ee152e9");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
        .name(config.name)
        .callback(_openCallback)
        .build();
    return config.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  public void clearAllTables() {
    // Must be called off the main thread. Rows are deleted inside a transaction, so a failure
    // leaves the table unchanged.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `use_image_info`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs in finally, so the WAL checkpoint happens even after a failed delete. VACUUM is
      // skipped while an outer transaction is still open, because SQLite cannot vacuum inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @NonNull
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only use_image_info is observed; there are no shadow tables or views to map.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "use_image_info");
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Each DAO's converter list comes from its implementation; UseImageInfoDaoImpl reports none.
    _typeConvertersMap.put(UseImageInfoDao.class, UseImageInfoDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @NonNull
  public Set<Class<Object>> getRequiredAutoMigrationSpecs() {
    // No auto-migration specs or auto-migrations are declared, so both methods return new empty
    // collections.
    final HashSet<Class<Object>> _autoMigrationSpecsSet = new HashSet<Class<Object>>();
    return _autoMigrationSpecsSet;
  }

  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<Object>, Object> autoMigrationSpecsMap) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  @Override
  public UseImageInfoDao getUserDao() {
    // Fast path without locking. The second null check inside the lock keeps two racing threads
    // from building two DAOs.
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
