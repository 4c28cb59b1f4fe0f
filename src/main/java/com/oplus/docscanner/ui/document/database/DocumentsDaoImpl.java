/*
 * Reads and writes rows of the `documents` table through a Room database. Inserts go through one
 * EntityInsertionAdapter that binds a DocumentsRowContent to a nine-column INSERT OR ABORT. Reads
 * map rows into DocumentsEntity objects, turning the 0/1 columns is_recycle and is_apply_all into
 * booleans and a NULL open_time into a null Long. Fixed lookups acquire pooled RoomSQLiteQuery
 * objects and release them after closing the cursor, while the other read methods run queries the
 * caller builds. Every method except queryRaw and getRequiredConverters first asserts it is not
 * inside a suspending transaction, and both writes run inside their own transaction.
 */
package com.oplus.docscanner.ui.document.database;

import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SimpleSQLiteQuery;

import com.oplus.docscanner.ui.document.entity.DocumentsEntity;
import com.oplus.docscanner.ui.document.entity.DocumentsRowContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class DocumentsDaoImpl implements DocumentsDao {
    /**
     * Shared by all methods: it compiles statements, runs queries and owns the transactions that
     * wrap the delete and the insert.
     */
    private final RoomDatabase database;
    /**
     * Built once in the constructor and reused by insertDocument, so the INSERT text and its
     * bindings are defined in one place.
     */
    private final EntityInsertionAdapter<DocumentsRowContent> insertionAdapter;

    public DocumentsDaoImpl(RoomDatabase roomDatabase) {
        this.database = roomDatabase;
        this.insertionAdapter = new EntityInsertionAdapter<DocumentsRowContent>(roomDatabase) {
            // Parameter numbers 1 to 9 follow the column order in createQuery, so a change to one
            // needs the same change in the other. Null strings bind as SQL NULL, booleans as 1 or
            // 0, and a null openTime as NULL. _id is not in the column list, so the database
            // supplies it.
            @Override // androidx.room.EntityInsertionAdapter
            protected void bind(SupportSQLiteStatement statement, DocumentsRowContent documentsRowContent) {
                if (documentsRowContent.getTitle() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, documentsRowContent.getTitle());
                }
                if (documentsRowContent.getCoverPath() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, documentsRowContent.getCoverPath());
                }
                statement.bindLong(3, documentsRowContent.getPages());
                statement.bindLong(4, documentsRowContent.getCreated());
                statement.bindLong(5, documentsRowContent.getModified());
                if (documentsRowContent.getDocCreateFrom() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, documentsRowContent.getDocCreateFrom());
                }
                statement.bindLong(7, documentsRowContent.isRecycle() ? 1L : 0L);
                statement.bindLong(8, documentsRowContent.isApplyAll() ? 1L : 0L);
                if (documentsRowContent.getOpenTime() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindLong(9, documentsRowContent.getOpenTime().longValue());
                }
            }

            // INSERT OR ABORT makes a constraint violation fail the statement and throw, rather
            // than replace or skip the row.
            @Override // androidx.room.EntityInsertionAdapter
            protected String createQuery() {
                return "INSERT OR ABORT INTO `documents` (`title`,`cover_path`,`pages`,`created`,`modified`,`doc_create_from`,`is_recycle`,`is_apply_all`,`open_time`) VALUES (?,?,?,?,?,?,?,?,?)";
            }
        };
    }

    /**
     * Lists no type converters because every column here is bound and read as a string, a number
     * or a 0/1 flag.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    /**
     * Builds one IN clause sized to the list, e.g. three ids give `DELETE FROM documents WHERE _id
     * IN (?,?,?)`, binds each id by position starting at 1, and returns the number of rows
     * removed.
     */
    @Override // com.oplus.docscanner.ui.document.database.DocumentsDao
    public int deleteByIds(List<Long> ids) {
        this.database.assertNotSuspendingTransaction();
        StringBuilder builder = StringUtil.newStringBuilder();
        builder.append("DELETE FROM documents WHERE _id IN (");
        StringUtil.appendPlaceholders(builder, ids.size());
        builder.append(")");
        SupportSQLiteStatement statement = this.database.compileStatement(builder.toString());
        int index = 1;
        for (Long id : ids) {
            // A null element is bound as NULL, which never equals any _id under IN, so it deletes
            // nothing.
            if (id == null) {
                statement.bindNull(index);
            } else {
                statement.bindLong(index, id.longValue());
            }
            index++;
        }
        // The statement is compiled and bound before the transaction starts; if
        // executeUpdateDelete throws, setTransactionSuccessful is skipped and endTransaction rolls
        // the delete back.
        this.database.beginTransaction();
        try {
            int executeUpdateDelete = statement.executeUpdateDelete();
            this.database.setTransactionSuccessful();
            return executeUpdateDelete;
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Runs a caller-built query and collects its first column as Longs, one per row, in cursor
     * order, so the query must put the id in column 0. A SQL NULL gives a null element, and no
     * rows give an empty list.
     */
    @Override // com.oplus.docscanner.ui.document.database.DocumentsDao
    public List<Long> queryIds(SimpleSQLiteQuery query) {
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.database, query, false, null);
        try {
            // Sized from getCount so the list does not have to grow while rows are added.
            ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                arrayList.add(cursor.isNull(0) ? null : Long.valueOf(cursor.getLong(0)));
            }
            return arrayList;
        } finally {
            cursor.close();
        }
    }

    /**
     * Same steps and result as queryIds: column 0 of each row as a Long, or null for SQL NULL.
     */
    @Override // com.oplus.docscanner.ui.document.database.DocumentsDao
    public List<Long> queryIdList(SimpleSQLiteQuery query) {
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.database, query, false, null);
        try {
            ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                arrayList.add(cursor.isNull(0) ? null : Long.valueOf(cursor.getLong(0)));
            }
            return arrayList;
        } finally {
            cursor.close();
        }
    }

    /**
     * Returns the first row whose cover_path and pages both match, or null when none does. A null
     * coverPath is bound as NULL, and `cover_path = NULL` is never true in SQL, so that case
     * returns null.
     */
    @Override // com.oplus.docscanner.ui.document.database.DocumentsDao
    public DocumentsEntity findByCoverPathAndPages(String coverPath, int pages) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM documents WHERE cover_path =? AND pages =?", 2);
        if (coverPath == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, coverPath);
        }
        query.bindLong(2, pages);
        this.database.assertNotSuspendingTransaction();
        DocumentsEntity documentsEntity = null;
        Long openTime = null;
        Cursor cursor = DBUtil.query(this.database, query, false, null);
        try {
            // Columns are looked up by name, so their order in the table does not matter, but a
            // missing column makes the lookup throw.
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
            int titleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "title");
            int coverPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cover_path");
            int pagesIndex = CursorUtil.getColumnIndexOrThrow(cursor, "pages");
            int createdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "created");
            int modifiedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "modified");
            int docCreateFromIndex = CursorUtil.getColumnIndexOrThrow(cursor, "doc_create_from");
            int isRecycleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_recycle");
            int isApplyAllIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_apply_all");
            int openTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "open_time");
            // Only the first matching row is read; further matches are ignored.
            if (cursor.moveToFirst()) {
                long id = cursor.getLong(idIndex);
                String title = cursor.isNull(titleIndex) ? null : cursor.getString(titleIndex);
                String path = cursor.isNull(coverPathIndex) ? null : cursor.getString(coverPathIndex);
                int pageCount = cursor.getInt(pagesIndex);
                long created = cursor.getLong(createdIndex);
                long modified = cursor.getLong(modifiedIndex);
                String docCreateFrom = cursor.isNull(docCreateFromIndex) ? null : cursor.getString(docCreateFromIndex);
                // isApplyAll starts true and flips to false only for a stored 0, so any nonzero
                // value reads as true, the same rule used for isRecycle.
                boolean isApplyAll = true;
                boolean isRecycle = cursor.getInt(isRecycleIndex) != 0;
                if (cursor.getInt(isApplyAllIndex) == 0) {
                    isApplyAll = false;
                }
                // openTime stays null when the column is NULL, keeping a missing value distinct
                // from 0.
                if (!cursor.isNull(openTimeIndex)) {
                    openTime = Long.valueOf(cursor.getLong(openTimeIndex));
                }
                documentsEntity = new DocumentsEntity(id, title, path, pageCount, created, modified, docCreateFrom, isRecycle, isApplyAll, openTime);
            }
            return documentsEntity;
        } finally {
            cursor.close();
            // Returns the query object to Room's pool after the cursor is closed; it must not be
            // used afterwards.
            query.release();
        }
    }

    /**
     * Exact-match lookup by title that returns the first row or null; a null title matches
     * nothing, for the same reason a null coverPath does in findByCoverPathAndPages.
     */
    @Override // com.oplus.docscanner.ui.document.database.DocumentsDao
    public DocumentsEntity findByTitle(String title) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM documents WHERE title =?", 1);
        if (title == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, title);
        }
        this.database.assertNotSuspendingTransaction();
        DocumentsEntity documentsEntity = null;
        Long openTime = null;
        Cursor cursor = DBUtil.query(this.database, query, false, null);
        try {
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
            int titleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "title");
            int coverPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cover_path");
            int pagesIndex = CursorUtil.getColumnIndexOrThrow(cursor, "pages");
            int createdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "created");
            int modifiedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "modified");
            int docCreateFromIndex = CursorUtil.getColumnIndexOrThrow(cursor, "doc_create_from");
            int isRecycleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_recycle");
            int isApplyAllIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_apply_all");
            int openTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "open_time");
            if (cursor.moveToFirst()) {
                long id = cursor.getLong(idIndex);
                String rowTitle = cursor.isNull(titleIndex) ? null : cursor.getString(titleIndex);
                String coverPath = cursor.isNull(coverPathIndex) ? null : cursor.getString(coverPathIndex);
                int pages = cursor.getInt(pagesIndex);
                long created = cursor.getLong(createdIndex);
                long modified = cursor.getLong(modifiedIndex);
                String docCreateFrom = cursor.isNull(docCreateFromIndex) ? null : cursor.getString(docCreateFromIndex);
                boolean isApplyAll = true;
                boolean isRecycle = cursor.getInt(isRecycleIndex) != 0;
                if (cursor.getInt(isApplyAllIndex) == 0) {
                    isApplyAll = false;
                }
                if (!cursor.isNull(openTimeIndex)) {
                    openTime = Long.valueOf(cursor.getLong(openTimeIndex));
                }
                documentsEntity = new DocumentsEntity(id, rowTitle, coverPath, pages, created, modified, docCreateFrom, isRecycle, isApplyAll, openTime);
            }
            return documentsEntity;
        } finally {
            cursor.close();
            query.release();
        }
    }

    /**
     * Returns column 0 of the first row, suited to a query such as SELECT COUNT(*), and 0 when the
     * result has no rows.
     */
    @Override // com.oplus.docscanner.ui.document.database.DocumentsDao
    public long countByQuery(SimpleSQLiteQuery query) {
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.database, query, false, null);
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0L;
        } finally {
            cursor.close();
        }
    }

    /**
     * Returns null both when no row has this _id and when that row's title is NULL, so the result
     * alone cannot tell the two apart.
     */
    @Override // com.oplus.docscanner.ui.document.database.DocumentsDao
    public String getTitleById(long id) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT title FROM documents WHERE _id =?", 1);
        query.bindLong(1, id);
        this.database.assertNotSuspendingTransaction();
        String title = null;
        Cursor cursor = DBUtil.query(this.database, query, false, null);
        try {
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                title = cursor.getString(0);
            }
            return title;
        } finally {
            cursor.close();
            query.release();
        }
    }

    /**
     * Hands back the open cursor with no transaction assertion and no mapping; the caller owns the
     * cursor and must close it.
     */
    @Override // com.oplus.docscanner.ui.document.database.DocumentsDao
    public Cursor queryRaw(SupportSQLiteQuery rawQuery) {
        return this.database.query(rawQuery);
    }

    /**
     * Wraps the single insert in a transaction and returns the new row id from insertAndReturnId.
     * If the insert throws, for example on a constraint under INSERT OR ABORT, the transaction
     * ends without being marked successful and nothing is committed.
     */
    @Override // com.oplus.docscanner.ui.document.database.DocumentsDao
    public long insertDocument(DocumentsRowContent documentsRowContent) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            long rowId = this.insertionAdapter.insertAndReturnId(documentsRowContent);
            this.database.setTransactionSuccessful();
            return rowId;
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Maps every row of the table into a DocumentsEntity in cursor order, reading the whole result
     * into memory at once; an empty table gives an empty list.
     */
    @Override // com.oplus.docscanner.ui.document.database.DocumentsDao
    public List<DocumentsEntity> getAllDocuments() {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM documents", 0);
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.database, query, false, null);
        try {
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
            int titleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "title");
            int coverPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cover_path");
            int pagesIndex = CursorUtil.getColumnIndexOrThrow(cursor, "pages");
            int createdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "created");
            int modifiedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "modified");
            int docCreateFromIndex = CursorUtil.getColumnIndexOrThrow(cursor, "doc_create_from");
            int isRecycleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_recycle");
            int isApplyAllIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_apply_all");
            int openTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "open_time");
            ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                long id = cursor.getLong(idIndex);
                String title = cursor.isNull(titleIndex) ? null : cursor.getString(titleIndex);
                String coverPath = cursor.isNull(coverPathIndex) ? null : cursor.getString(coverPathIndex);
                int pages = cursor.getInt(pagesIndex);
                long created = cursor.getLong(createdIndex);
                long modified = cursor.getLong(modifiedIndex);
                String docCreateFrom = cursor.isNull(docCreateFromIndex) ? null : cursor.getString(docCreateFromIndex);
                boolean isRecycle = cursor.getInt(isRecycleIndex) != 0;
                // The flags and open_time are converted inline with the same rules as the
                // single-row lookups: nonzero means true and a NULL open_time becomes null.
                arrayList.add(new DocumentsEntity(id, title, coverPath, pages, created, modified, docCreateFrom, isRecycle, cursor.getInt(isApplyAllIndex) != 0, cursor.isNull(openTimeIndex) ? null : Long.valueOf(cursor.getLong(openTimeIndex))));
            }
            return arrayList;
        } finally {
            cursor.close();
            query.release();
        }
    }
}
