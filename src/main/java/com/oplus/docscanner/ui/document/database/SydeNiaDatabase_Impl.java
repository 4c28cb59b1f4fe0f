/*
 * Room database holding the documents and images tables, creating one DAO object for each on first
 * request. createOpenHelper wires table creation, destructive reset, migration hooks and schema
 * validation into the SQLite open helper, and Room calls these as the file is created, migrated or
 * opened. onOpen records the open database and starts the invalidation tracker, which watches both
 * tables so observers learn of writes. clearAllTables empties both tables and then compacts the
 * file.
 */
package com.oplus.docscanner.ui.document.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Extends SydeNiaDatabase, whose DAO getters are overridden by getSydeNiaDao and getImagesDao
 * below.
 */
public final class SydeNiaDatabase_Impl extends SydeNiaDatabase {
  /**
   * Volatile so that a DAO assigned under the lock is visible, fully built, to threads that read
   * it without locking.
   */
  private volatile DocumentsDao _document;

  private volatile ImagesDao _images;

  /**
   * Builds the open helper Room uses for the file named in config; the delegate's callbacks run as
   * SQLite creates, upgrades or opens that file. The two trailing strings are schema hashes
   * compared with the value stored in room_master_table to detect a file whose layout differs from
   * this code.
   */
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // Schema version 2. Any change to a table here needs a higher version and a Migration, or
    // opening an existing file fails validation.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(final SupportSQLiteDatabase _db) {
        // open_time is the only column in either table without NOT NULL. Every other column,
        // including all image paths and OCR fields, rejects NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `documents` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT NOT NULL, `cover_path` TEXT NOT NULL, `pages` INTEGER NOT NULL, `created` INTEGER NOT NULL, `modified` INTEGER NOT NULL, `doc_create_from` TEXT NOT NULL, `is_recycle` INTEGER NOT NULL, `is_apply_all` INTEGER NOT NULL, `open_time` INTEGER)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `images` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `_data` TEXT NOT NULL, `raw_data` TEXT NOT NULL, `rectify_data` TEXT NOT NULL, `anchor_data` TEXT NOT NULL, `clarity_data` TEXT NOT NULL, `document_id` INTEGER NOT NULL, `page_num` INTEGER NOT NULL, `ocr_result` TEXT NOT NULL, `modified` INTEGER NOT NULL, `modify_tag` INTEGER NOT NULL, `ocr_text` TEXT NOT NULL)");
        // room_master_table stores this schema's hash; Room reads it back on later opens to decide
        // whether the file matches.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '3e233d78e89ad3974d9ce80fe3a8e781')");
      }

      // Used when Room resets the database destructively. After both tables are dropped, each
      // registered callback is told through onDestructiveMigration, in registration order.
      @Override
      public void dropAllTables(final SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `documents`");
        _db.execSQL("DROP TABLE IF EXISTS `images`");
        if (SydeNiaDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = SydeNiaDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            SydeNiaDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Runs once when the file is first created, after createAllTables, and only forwards to
      // registered callbacks.
      @Override
      public void onCreate(final SupportSQLiteDatabase _db) {
        if (SydeNiaDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = SydeNiaDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            SydeNiaDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // mDatabase and the invalidation tracker are set before the callbacks run, so a callback's
      // onOpen can already query through the DAOs and reach observers.
      @Override
      public void onOpen(final SupportSQLiteDatabase _db) {
        SydeNiaDatabase_Impl.this.mDatabase = _db;
        SydeNiaDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (SydeNiaDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = SydeNiaDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            SydeNiaDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(final SupportSQLiteDatabase _db) {
      }

      // Removes FTS sync triggers after a migration; neither table created above is an FTS table.
      @Override
      public void onPostMigrate(final SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Compares the expected layout of each table against what TableInfo.read finds in the file,
      // column by column, with declared type, not-null flag and primary-key position. The first
      // mismatch returns a failed result carrying both layouts, and Room then refuses to open the
      // database.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(final SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsDocuments = new HashMap<String, TableInfo.Column>(10);
        // Arguments are column name, declared type, not-null flag, primary-key position (1 only
        // for _id) and default value (none here). The map size hint of 10 matches the column
        // count.
        _columnsDocuments.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
        _columnsDocuments.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, 1));
        _columnsDocuments.put("cover_path", new TableInfo.Column("cover_path", "TEXT", true, 0, null, 1));
        _columnsDocuments.put("pages", new TableInfo.Column("pages", "INTEGER", true, 0, null, 1));
        _columnsDocuments.put("created", new TableInfo.Column("created", "INTEGER", true, 0, null, 1));
        _columnsDocuments.put("modified", new TableInfo.Column("modified", "INTEGER", true, 0, null, 1));
        _columnsDocuments.put("doc_create_from", new TableInfo.Column("doc_create_from", "TEXT", true, 0, null, 1));
        _columnsDocuments.put("is_recycle", new TableInfo.Column("is_recycle", "INTEGER", true, 0, null, 1));
        _columnsDocuments.put("is_apply_all", new TableInfo.Column("is_apply_all", "INTEGER", true, 0, null, 1));
        _columnsDocuments.put("open_time", new TableInfo.Column("open_time", "INTEGER", false, 0, null, 1));
        // No foreign keys or indices are expected; adding either to the table without adding it
        // here would fail validation.
        final HashSet<TableInfo.ForeignKey> _foreignKeysDocuments = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDocuments = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDocuments = new TableInfo("documents", _columnsDocuments, _foreignKeysDocuments, _indicesDocuments);
        final TableInfo _existingDocuments = TableInfo.read(_db, "documents");
        if (!_infoDocuments.equals(_existingDocuments)) {
          return new RoomOpenHelper.ValidationResult(false, "documents(com.oplus.docscanner.ui.document.entity.DocumentsEntity).\n"
                  + " Expected:\n" + _infoDocuments + "\n"
                  + " Found:\n" + _existingDocuments);
        }
        // Same check for images, with a size hint of 12 for its twelve columns, none of them
        // nullable.
        final HashMap<String, TableInfo.Column> _columnsImages = new HashMap<String, TableInfo.Column>(12);
        _columnsImages.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
        _columnsImages.put("_data", new TableInfo.Column("_data", "TEXT", true, 0, null, 1));
        _columnsImages.put("raw_data", new TableInfo.Column("raw_data", "TEXT", true, 0, null, 1));
        _columnsImages.put("rectify_data", new TableInfo.Column("rectify_data", "TEXT", true, 0, null, 1));
        _columnsImages.put("anchor_data", new TableInfo.Column("anchor_data", "TEXT", true, 0, null, 1));
        _columnsImages.put("clarity_data", new TableInfo.Column("clarity_data", "TEXT", true, 0, null, 1));
        _columnsImages.put("document_id", new TableInfo.Column("document_id", "INTEGER", true, 0, null, 1));
        _columnsImages.put("page_num", new TableInfo.Column("page_num", "INTEGER", true, 0, null, 1));
        _columnsImages.put("ocr_result", new TableInfo.Column("ocr_result", "TEXT", true, 0, null, 1));
        _columnsImages.put("modified", new TableInfo.Column("modified", "INTEGER", true, 0, null, 1));
        _columnsImages.put("modify_tag", new TableInfo.Column("modify_tag", "INTEGER", true, 0, null, 1));
        _columnsImages.put("ocr_text", new TableInfo.Column("ocr_text", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysImages = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesImages = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoImages = new TableInfo("images", _columnsImages, _foreignKeysImages, _indicesImages);
        final TableInfo _existingImages = TableInfo.read(_db, "images");
        if (!_infoImages.equals(_existingImages)) {
          return new RoomOpenHelper.ValidationResult(false, "images(com.oplus.docscanner.ui.document.entity.ImagesEntity).\n"
                  + " Expected:\n" + _infoImages + "\n"
                  + " Found:\n" + _existingImages);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "3e233d78e89ad3974d9ce80fe3a8e781", "45934aad6e09a42e184203df62a45cd2");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * Must run off the main thread. Both tables are emptied in one transaction, then a full WAL
   * checkpoint flushes the log into the file and VACUUM shrinks it. VACUUM is skipped while an
   * outer transaction is still open, because SQLite cannot vacuum inside one. DELETE does not
   * reset the AUTOINCREMENT counters, so new rows keep getting higher ids.
   */
  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `documents`");
      _db.execSQL("DELETE FROM `images`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint yields a result row; its cursor is closed at once since only the side
      // effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Tracks writes to documents and images only; there are no shadow tables or views, so both maps
   * are empty.
   */
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "documents", "images");
  }

  /**
   * Returns a new empty list each call; this schema declares no automatic migrations.
   */
  public List<Migration> getAutoMigrations(
      final Map<Class<Object>, Object> autoMigrationSpecsMap) {
    return new ArrayList<Migration>();
  }

  public Set<Class<Object>> getRequiredAutoMigrationSpecs() {
    return new HashSet<Class<Object>>();
  }

  /**
   * Maps each DAO interface to the converter classes it needs. Both lists are empty, so no
   * converter instances have to be supplied when the database is built.
   */
  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(DocumentsDao.class, DocumentsDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(ImagesDao.class, ImagesDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  /**
   * Double-checked locking: the unlocked read skips the monitor once the DAO exists, and the
   * second check inside synchronized stops two threads from each creating one. The same instance
   * is then returned for the database's lifetime.
   */
  @Override
  public DocumentsDao getSydeNiaDao() {
    if (_document != null) {
      return _document;
    } else {
      synchronized(this) {
        if(_document == null) {
          _document = new DocumentsDaoImpl(this);
        }
        return _document;
      }
    }
  }

  @Override
  public ImagesDao getImagesDao() {
    // Same double-checked pattern as getSydeNiaDao, guarded by the same monitor.
    if (_images != null) {
      return _images;
    } else {
      synchronized(this) {
        if(_images == null) {
          _images = new ImagesDao_Impl(this);
        }
        return _images;
      }
    }
  }
}
