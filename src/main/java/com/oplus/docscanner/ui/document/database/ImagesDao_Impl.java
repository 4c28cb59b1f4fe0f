/*
 * Implements ImagesDao over a RoomDatabase for the images table. Each images row holds several
 * path-like text columns, a document_id link, a page number, OCR text and modification fields.
 * Every fixed read follows one shape: acquire a pooled RoomSQLiteQuery, bind the arguments, run it
 * through DBUtil.query, map each cursor row by column name, then close the cursor and release the
 * statement in a finally block. Writes (insertImage, deleteByIds) run inside a database
 * transaction that commits only after setTransactionSuccessful. queryRaw and queryIds run
 * caller-built SQL, so their results depend on what the caller selects.
 */
package com.oplus.docscanner.ui.document.database;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.oplus.docscanner.ui.document.entity.ImagesEntity;
import com.oplus.docscanner.ui.document.entity.ImagesRowContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds one RoomDatabase and one insertion adapter for its lifetime. Each query method acquires
 * and releases its own statement, so calls share no cursor state.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ImagesDao_Impl implements ImagesDao {
  // Passed in by SydeNiaDatabase_Impl.getImagesDao; every query and transaction below goes through
  // it.
  private final RoomDatabase database;

  // Prepares and binds the INSERT statement. Room keeps its compiled statement and reuses it
  // across inserts instead of recompiling each time.
  private final EntityInsertionAdapter<ImagesRowContent> insertionAdapter;

  public ImagesDao_Impl(final RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<ImagesRowContent>(database) {
      @Override
      protected String createQuery() {
        // OR ABORT means a constraint violation undoes this statement and raises an error, which
        // surfaces as an exception from insertImage. _id is left out of the column list so SQLite
        // assigns it through AUTOINCREMENT.
        return "INSERT OR ABORT INTO `images` (`_data`,`raw_data`,`rectify_data`,`anchor_data`,`clarity_data`,`document_id`,`page_num`,`ocr_result`,`modified`,`modify_tag`,`ocr_text`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Placeholder positions 1 to 11 follow the column order in createQuery exactly. Reordering
      // either side without the other writes values into the wrong columns. String fields take a
      // null branch, while the numeric fields are bound straight with bindLong.
      @Override
      protected void bind(final SupportSQLiteStatement statement,
          final ImagesRowContent entity) {
        // The images table declares this and every other text column NOT NULL. A null field
        // therefore binds NULL, the insert fails under OR ABORT, and no row is stored.
        if (entity.getData() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getData());
        }
        if (entity.getRawData() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getRawData());
        }
        if (entity.getRectifyData() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getRectifyData());
        }
        if (entity.getAnchorData() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getAnchorData());
        }
        if (entity.getClarityData() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getClarityData());
        }
        // document_id ties the image to a documents row. Nothing here checks that the document
        // exists, and the table declares no foreign key that would.
        statement.bindLong(6, entity.getDocumentId());
        statement.bindLong(7, entity.getPageNum());
        if (entity.getOcrResult() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getOcrResult());
        }
        statement.bindLong(9, entity.getModified());
        statement.bindLong(10, entity.getModifyTag());
        if (entity.getOcrText() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getOcrText());
        }
      }
    };
  }

  // Returns the new row's _id from insertAndReturnId. The transaction commits only when the insert
  // returns normally. If it throws, endTransaction in the finally block rolls back and the
  // exception reaches the caller.
  @Override
  public long insertImage(final ImagesRowContent entity) {
    // Fails fast when called from inside a suspending Room transaction, where a blocking call like
    // this is not allowed.
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      // The id comes back before the commit, but it is only returned after
      // setTransactionSuccessful has run.
      final long _result = this.insertionAdapter.insertAndReturnId(entity);
      this.database.setTransactionSuccessful();
      return _result;
    } finally {
      this.database.endTransaction();
    }
  }

  // Returns the _data value of every image of one document, in whatever order SQLite yields them;
  // getSortedPagePaths is the ordered variant. An unknown documentId gives an empty list, not
  // null.
  @Override
  public List<String> getDataByDocumentId(final long documentId) {
    final String _sql = "SELECT _data FROM images WHERE document_id =?";
    // acquire takes a query object from Room's shared pool sized for one argument. The finally
    // block must release it so it can go back to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, documentId);
    this.database.assertNotSuspendingTransaction();
    // false means the cursor is not copied into memory first, and null means no cancellation
    // signal. The cursor stays open until the finally block closes it.
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      // getCount gives the row count up front, so the list is sized once and never grows while
      // filling.
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final String _item;
        // Column 0 is the only selected column. A NULL is kept as a null entry rather than
        // skipped, so the list size always equals the row count.
        if (_cursor.isNull(0)) {
          _item = null;
        } else {
          _item = _cursor.getString(0);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Maps every column of each matching row into an ImagesEntity. The same mapping is repeated in
  // getImagesByDocumentIds, findImageByPath and getAllImages, so a new column must be added to all
  // four and to the insert adapter.
  @Override
  public List<ImagesEntity> getImagesByDocumentId(final long documentId) {
    final String _sql = "SELECT * FROM images WHERE document_id =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, documentId);
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      // Column indexes are looked up once by name before the loop. getColumnIndexOrThrow throws if
      // a column is absent, so a mismatched table fails here instead of reading the wrong column.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "_data");
      final int _cursorIndexOfRawData = CursorUtil.getColumnIndexOrThrow(_cursor, "raw_data");
      final int _cursorIndexOfRectifyData = CursorUtil.getColumnIndexOrThrow(_cursor, "rectify_data");
      final int _cursorIndexOfAnchorData = CursorUtil.getColumnIndexOrThrow(_cursor, "anchor_data");
      final int _cursorIndexOfClarityData = CursorUtil.getColumnIndexOrThrow(_cursor, "clarity_data");
      final int _cursorIndexOfDocumentId = CursorUtil.getColumnIndexOrThrow(_cursor, "document_id");
      final int _cursorIndexOfPageNum = CursorUtil.getColumnIndexOrThrow(_cursor, "page_num");
      final int _cursorIndexOfOcrResult = CursorUtil.getColumnIndexOrThrow(_cursor, "ocr_result");
      final int _cursorIndexOfModified = CursorUtil.getColumnIndexOrThrow(_cursor, "modified");
      final int _cursorIndexOfModifyTag = CursorUtil.getColumnIndexOrThrow(_cursor, "modify_tag");
      final int _cursorIndexOfOcrText = CursorUtil.getColumnIndexOrThrow(_cursor, "ocr_text");
      final List<ImagesEntity> _result = new ArrayList<ImagesEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ImagesEntity _item;
        final long _tmpId;
        // _id, document_id, page_num, modified and modify_tag are read without a null check; the
        // schema declares all of them NOT NULL.
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpData;
        if (_cursor.isNull(_cursorIndexOfData)) {
          _tmpData = null;
        } else {
          _tmpData = _cursor.getString(_cursorIndexOfData);
        }
        final String _tmpRawData;
        if (_cursor.isNull(_cursorIndexOfRawData)) {
          _tmpRawData = null;
        } else {
          _tmpRawData = _cursor.getString(_cursorIndexOfRawData);
        }
        final String _tmpRectifyData;
        if (_cursor.isNull(_cursorIndexOfRectifyData)) {
          _tmpRectifyData = null;
        } else {
          _tmpRectifyData = _cursor.getString(_cursorIndexOfRectifyData);
        }
        final String _tmpAnchorData;
        if (_cursor.isNull(_cursorIndexOfAnchorData)) {
          _tmpAnchorData = null;
        } else {
          _tmpAnchorData = _cursor.getString(_cursorIndexOfAnchorData);
        }
        final String _tmpClarityData;
        if (_cursor.isNull(_cursorIndexOfClarityData)) {
          _tmpClarityData = null;
        } else {
          _tmpClarityData = _cursor.getString(_cursorIndexOfClarityData);
        }
        final long _tmpDocumentId;
        _tmpDocumentId = _cursor.getLong(_cursorIndexOfDocumentId);
        final int _tmpPageNum;
        _tmpPageNum = _cursor.getInt(_cursorIndexOfPageNum);
        final String _tmpOcrResult;
        if (_cursor.isNull(_cursorIndexOfOcrResult)) {
          _tmpOcrResult = null;
        } else {
          _tmpOcrResult = _cursor.getString(_cursorIndexOfOcrResult);
        }
        final long _tmpModified;
        _tmpModified = _cursor.getLong(_cursorIndexOfModified);
        final int _tmpModifyTag;
        _tmpModifyTag = _cursor.getInt(_cursorIndexOfModifyTag);
        final String _tmpOcrText;
        if (_cursor.isNull(_cursorIndexOfOcrText)) {
          _tmpOcrText = null;
        } else {
          _tmpOcrText = _cursor.getString(_cursorIndexOfOcrText);
        }
        // The twelve values are passed by position in the same order as the table's columns,
        // starting with _id.
        _item = new ImagesEntity(_tmpId,_tmpData,_tmpRawData,_tmpRectifyData,_tmpAnchorData,_tmpClarityData,_tmpDocumentId,_tmpPageNum,_tmpOcrResult,_tmpModified,_tmpModifyTag,_tmpOcrText);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Builds the IN list at call time with one placeholder per id, so the SQL text changes with the
  // list size. For ids [3, 7] the text ends in IN (?,?), with 3 bound at index 1 and 7 at index 2.
  // An empty list gives IN (), which SQLite accepts and matches nothing, so the result is empty. A
  // null list throws at size().
  @Override
  public List<ImagesEntity> getImagesByDocumentIds(final List<Long> documentIds) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM images WHERE document_id IN (");
    final int _inputSize = documentIds.size();
    // appendPlaceholders writes n comma-separated question marks; for n = 3 it writes ?,?,?.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The argument count given to acquire must equal the placeholder count, so the pooled
    // statement has a slot for every binding.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _inputSize);
    int _argIndex = 1;
    for (Long _item : documentIds) {
      // A null id binds SQL NULL, which never equals any document_id, so that entry contributes no
      // rows.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "_data");
      final int _cursorIndexOfRawData = CursorUtil.getColumnIndexOrThrow(_cursor, "raw_data");
      final int _cursorIndexOfRectifyData = CursorUtil.getColumnIndexOrThrow(_cursor, "rectify_data");
      final int _cursorIndexOfAnchorData = CursorUtil.getColumnIndexOrThrow(_cursor, "anchor_data");
      final int _cursorIndexOfClarityData = CursorUtil.getColumnIndexOrThrow(_cursor, "clarity_data");
      final int _cursorIndexOfDocumentId = CursorUtil.getColumnIndexOrThrow(_cursor, "document_id");
      final int _cursorIndexOfPageNum = CursorUtil.getColumnIndexOrThrow(_cursor, "page_num");
      final int _cursorIndexOfOcrResult = CursorUtil.getColumnIndexOrThrow(_cursor, "ocr_result");
      final int _cursorIndexOfModified = CursorUtil.getColumnIndexOrThrow(_cursor, "modified");
      final int _cursorIndexOfModifyTag = CursorUtil.getColumnIndexOrThrow(_cursor, "modify_tag");
      final int _cursorIndexOfOcrText = CursorUtil.getColumnIndexOrThrow(_cursor, "ocr_text");
      // Rows from all requested documents arrive mixed in one list; callers that need them per
      // document must group by getDocumentId themselves.
      final List<ImagesEntity> _result = new ArrayList<ImagesEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ImagesEntity _item_1;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpData;
        if (_cursor.isNull(_cursorIndexOfData)) {
          _tmpData = null;
        } else {
          _tmpData = _cursor.getString(_cursorIndexOfData);
        }
        final String _tmpRawData;
        if (_cursor.isNull(_cursorIndexOfRawData)) {
          _tmpRawData = null;
        } else {
          _tmpRawData = _cursor.getString(_cursorIndexOfRawData);
        }
        final String _tmpRectifyData;
        if (_cursor.isNull(_cursorIndexOfRectifyData)) {
          _tmpRectifyData = null;
        } else {
          _tmpRectifyData = _cursor.getString(_cursorIndexOfRectifyData);
        }
        final String _tmpAnchorData;
        if (_cursor.isNull(_cursorIndexOfAnchorData)) {
          _tmpAnchorData = null;
        } else {
          _tmpAnchorData = _cursor.getString(_cursorIndexOfAnchorData);
        }
        final String _tmpClarityData;
        if (_cursor.isNull(_cursorIndexOfClarityData)) {
          _tmpClarityData = null;
        } else {
          _tmpClarityData = _cursor.getString(_cursorIndexOfClarityData);
        }
        final long _tmpDocumentId;
        _tmpDocumentId = _cursor.getLong(_cursorIndexOfDocumentId);
        final int _tmpPageNum;
        _tmpPageNum = _cursor.getInt(_cursorIndexOfPageNum);
        final String _tmpOcrResult;
        if (_cursor.isNull(_cursorIndexOfOcrResult)) {
          _tmpOcrResult = null;
        } else {
          _tmpOcrResult = _cursor.getString(_cursorIndexOfOcrResult);
        }
        final long _tmpModified;
        _tmpModified = _cursor.getLong(_cursorIndexOfModified);
        final int _tmpModifyTag;
        _tmpModifyTag = _cursor.getInt(_cursorIndexOfModifyTag);
        final String _tmpOcrText;
        if (_cursor.isNull(_cursorIndexOfOcrText)) {
          _tmpOcrText = null;
        } else {
          _tmpOcrText = _cursor.getString(_cursorIndexOfOcrText);
        }
        _item_1 = new ImagesEntity(_tmpId,_tmpData,_tmpRawData,_tmpRectifyData,_tmpAnchorData,_tmpClarityData,_tmpDocumentId,_tmpPageNum,_tmpOcrResult,_tmpModified,_tmpModifyTag,_tmpOcrText);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Looks for a row whose _data, raw_data, rectify_data or clarity_data equals path; anchor_data
  // is not searched. The same string is bound to all four placeholders. If several rows match,
  // only the first row the cursor returns is mapped, and the query has no ORDER BY to fix which
  // one. No match gives null.
  @Override
  public ImagesEntity findImageByPath(final String path) {
    final String _sql = "SELECT * FROM images WHERE _data =? OR raw_data =? OR rectify_data =? OR clarity_data =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    // A null path binds NULL to every placeholder. Since column = NULL is never true in SQL, the
    // method then always returns null.
    if (path == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, path);
    }
    _argIndex = 2;
    if (path == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, path);
    }
    _argIndex = 3;
    if (path == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, path);
    }
    _argIndex = 4;
    if (path == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, path);
    }
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "_data");
      final int _cursorIndexOfRawData = CursorUtil.getColumnIndexOrThrow(_cursor, "raw_data");
      final int _cursorIndexOfRectifyData = CursorUtil.getColumnIndexOrThrow(_cursor, "rectify_data");
      final int _cursorIndexOfAnchorData = CursorUtil.getColumnIndexOrThrow(_cursor, "anchor_data");
      final int _cursorIndexOfClarityData = CursorUtil.getColumnIndexOrThrow(_cursor, "clarity_data");
      final int _cursorIndexOfDocumentId = CursorUtil.getColumnIndexOrThrow(_cursor, "document_id");
      final int _cursorIndexOfPageNum = CursorUtil.getColumnIndexOrThrow(_cursor, "page_num");
      final int _cursorIndexOfOcrResult = CursorUtil.getColumnIndexOrThrow(_cursor, "ocr_result");
      final int _cursorIndexOfModified = CursorUtil.getColumnIndexOrThrow(_cursor, "modified");
      final int _cursorIndexOfModifyTag = CursorUtil.getColumnIndexOrThrow(_cursor, "modify_tag");
      final int _cursorIndexOfOcrText = CursorUtil.getColumnIndexOrThrow(_cursor, "ocr_text");
      final ImagesEntity _result;
      // moveToFirst returns false on an empty cursor, which selects the null result.
      if (_cursor.moveToFirst()) {
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpData;
        if (_cursor.isNull(_cursorIndexOfData)) {
          _tmpData = null;
        } else {
          _tmpData = _cursor.getString(_cursorIndexOfData);
        }
        final String _tmpRawData;
        if (_cursor.isNull(_cursorIndexOfRawData)) {
          _tmpRawData = null;
        } else {
          _tmpRawData = _cursor.getString(_cursorIndexOfRawData);
        }
        final String _tmpRectifyData;
        if (_cursor.isNull(_cursorIndexOfRectifyData)) {
          _tmpRectifyData = null;
        } else {
          _tmpRectifyData = _cursor.getString(_cursorIndexOfRectifyData);
        }
        final String _tmpAnchorData;
        if (_cursor.isNull(_cursorIndexOfAnchorData)) {
          _tmpAnchorData = null;
        } else {
          _tmpAnchorData = _cursor.getString(_cursorIndexOfAnchorData);
        }
        final String _tmpClarityData;
        if (_cursor.isNull(_cursorIndexOfClarityData)) {
          _tmpClarityData = null;
        } else {
          _tmpClarityData = _cursor.getString(_cursorIndexOfClarityData);
        }
        final long _tmpDocumentId;
        _tmpDocumentId = _cursor.getLong(_cursorIndexOfDocumentId);
        final int _tmpPageNum;
        _tmpPageNum = _cursor.getInt(_cursorIndexOfPageNum);
        final String _tmpOcrResult;
        if (_cursor.isNull(_cursorIndexOfOcrResult)) {
          _tmpOcrResult = null;
        } else {
          _tmpOcrResult = _cursor.getString(_cursorIndexOfOcrResult);
        }
        final long _tmpModified;
        _tmpModified = _cursor.getLong(_cursorIndexOfModified);
        final int _tmpModifyTag;
        _tmpModifyTag = _cursor.getInt(_cursorIndexOfModifyTag);
        final String _tmpOcrText;
        if (_cursor.isNull(_cursorIndexOfOcrText)) {
          _tmpOcrText = null;
        } else {
          _tmpOcrText = _cursor.getString(_cursorIndexOfOcrText);
        }
        _result = new ImagesEntity(_tmpId,_tmpData,_tmpRawData,_tmpRectifyData,_tmpAnchorData,_tmpClarityData,_tmpDocumentId,_tmpPageNum,_tmpOcrResult,_tmpModified,_tmpModifyTag,_tmpOcrText);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Loads every images row with no filter or ordering, turning all of them into entities at once,
  // so memory use grows with the table.
  @Override
  public List<ImagesEntity> getAllImages() {
    final String _sql = "SELECT * FROM images";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "_data");
      final int _cursorIndexOfRawData = CursorUtil.getColumnIndexOrThrow(_cursor, "raw_data");
      final int _cursorIndexOfRectifyData = CursorUtil.getColumnIndexOrThrow(_cursor, "rectify_data");
      final int _cursorIndexOfAnchorData = CursorUtil.getColumnIndexOrThrow(_cursor, "anchor_data");
      final int _cursorIndexOfClarityData = CursorUtil.getColumnIndexOrThrow(_cursor, "clarity_data");
      final int _cursorIndexOfDocumentId = CursorUtil.getColumnIndexOrThrow(_cursor, "document_id");
      final int _cursorIndexOfPageNum = CursorUtil.getColumnIndexOrThrow(_cursor, "page_num");
      final int _cursorIndexOfOcrResult = CursorUtil.getColumnIndexOrThrow(_cursor, "ocr_result");
      final int _cursorIndexOfModified = CursorUtil.getColumnIndexOrThrow(_cursor, "modified");
      final int _cursorIndexOfModifyTag = CursorUtil.getColumnIndexOrThrow(_cursor, "modify_tag");
      final int _cursorIndexOfOcrText = CursorUtil.getColumnIndexOrThrow(_cursor, "ocr_text");
      final List<ImagesEntity> _result = new ArrayList<ImagesEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ImagesEntity _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpData;
        if (_cursor.isNull(_cursorIndexOfData)) {
          _tmpData = null;
        } else {
          _tmpData = _cursor.getString(_cursorIndexOfData);
        }
        final String _tmpRawData;
        if (_cursor.isNull(_cursorIndexOfRawData)) {
          _tmpRawData = null;
        } else {
          _tmpRawData = _cursor.getString(_cursorIndexOfRawData);
        }
        final String _tmpRectifyData;
        if (_cursor.isNull(_cursorIndexOfRectifyData)) {
          _tmpRectifyData = null;
        } else {
          _tmpRectifyData = _cursor.getString(_cursorIndexOfRectifyData);
        }
        final String _tmpAnchorData;
        if (_cursor.isNull(_cursorIndexOfAnchorData)) {
          _tmpAnchorData = null;
        } else {
          _tmpAnchorData = _cursor.getString(_cursorIndexOfAnchorData);
        }
        final String _tmpClarityData;
        if (_cursor.isNull(_cursorIndexOfClarityData)) {
          _tmpClarityData = null;
        } else {
          _tmpClarityData = _cursor.getString(_cursorIndexOfClarityData);
        }
        final long _tmpDocumentId;
        _tmpDocumentId = _cursor.getLong(_cursorIndexOfDocumentId);
        final int _tmpPageNum;
        _tmpPageNum = _cursor.getInt(_cursorIndexOfPageNum);
        final String _tmpOcrResult;
        if (_cursor.isNull(_cursorIndexOfOcrResult)) {
          _tmpOcrResult = null;
        } else {
          _tmpOcrResult = _cursor.getString(_cursorIndexOfOcrResult);
        }
        final long _tmpModified;
        _tmpModified = _cursor.getLong(_cursorIndexOfModified);
        final int _tmpModifyTag;
        _tmpModifyTag = _cursor.getInt(_cursorIndexOfModifyTag);
        final String _tmpOcrText;
        if (_cursor.isNull(_cursorIndexOfOcrText)) {
          _tmpOcrText = null;
        } else {
          _tmpOcrText = _cursor.getString(_cursorIndexOfOcrText);
        }
        _item = new ImagesEntity(_tmpId,_tmpData,_tmpRawData,_tmpRectifyData,_tmpAnchorData,_tmpClarityData,_tmpDocumentId,_tmpPageNum,_tmpOcrResult,_tmpModified,_tmpModifyTag,_tmpOcrText);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<String> getSortedPagePaths(final long documentId) {
    // Like getDataByDocumentId but ordered by page_num ascending. For rows with page_num 2, 0 and
    // 1, the paths come back in the order 0, 1, 2. Rows sharing a page_num have no fixed order
    // among themselves.
    final String _sql = "SELECT _data FROM images WHERE document_id =? ORDER BY page_num ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, documentId);
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final String _item;
        if (_cursor.isNull(0)) {
          _item = null;
        } else {
          _item = _cursor.getString(0);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Deletes images rows by primary key and returns how many were removed. Ids that are not present
  // are ignored and not counted: for [5, 9, 11] where only 5 and 9 exist, the result is 2. An
  // empty list gives IN (), deletes nothing and returns 0.
  @Override
  public int deleteByIds(final List<Long> _ids) {
    this.database.assertNotSuspendingTransaction();
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM images WHERE _id IN (");
    final int _inputSize = _ids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The statement is compiled and bound before the transaction starts; only its execution runs
    // inside it.
    final SupportSQLiteStatement _stmt = this.database.compileStatement(_sql);
    int _argIndex = 1;
    // A null id binds NULL and matches no _id, so it deletes nothing.
    for (Long _item : _ids) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    // The transaction lets setTransactionSuccessful commit the delete. If executeUpdateDelete
    // throws, endTransaction rolls it back.
    this.database.beginTransaction();
    try {
      final int _result;
      // executeUpdateDelete reports the number of rows this statement removed.
      _result = _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
      return _result;
    } finally {
      this.database.endTransaction();
    }
  }

  // Runs caller-built SQL and returns the open cursor as is; the caller owns it and must close it.
  // Unlike the other reads, it does not check the transaction context first.
  @Override
  public Cursor queryRaw(final SimpleSQLiteQuery query) {
    return database.query(query);
  }

  // Reads column 0 of each row as a long, so the caller's query must put the id first in its
  // SELECT list; other columns are ignored. A NULL in that column becomes a null entry. An empty
  // result gives an empty list.
  @Override
  public List<Long> queryIds(final SimpleSQLiteQuery query) {
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, query, false, null);
    try {
      final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Long _item;
        if (_cursor.isNull(0)) {
          _item = null;
        } else {
          _item = _cursor.getLong(0);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      // Only the cursor is closed here. The caller's SimpleSQLiteQuery does not come from Room's
      // pool, so there is nothing to release.
      _cursor.close();
    }
  }

  // Empty because every column maps straight to a String or a number. SydeNiaDatabase_Impl
  // registers this list under ImagesDao.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
