package com.oplus.docscanner.ui.document.database;

import Z.j_2;
import Z.l_2;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.h_2;
import androidx.room.u_2;

import com.oplus.docscanner.ui.document.entity.DocumentsEntity;
import com.oplus.docscanner.ui.document.entity.DocumentsRowContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * DAO for the documents table. The readers map the same ten columns, and the insert leaves _id out
 * of its column list.
 */
public final class DocumentsDaoImpl implements DocumentsDao {
    private final RoomDatabase database;
    private final h_2<DocumentsRowContent> insertionAdapter;

    public DocumentsDaoImpl(RoomDatabase roomDatabase) {
        this.database = roomDatabase;
        // Parameter positions 1 to 9 follow the column order in the INSERT text below. Adding or
        // reordering a column means changing both together.
        this.insertionAdapter = new h_2<DocumentsRowContent>(roomDatabase) {
            @Override // androidx.room.h_2
            protected void i(l_2 statement, DocumentsRowContent documentsRowContent) {
                // Title, cover path, creation source and open time each branch on null. Pages,
                // created and modified are always bound as plain numbers.
                if (documentsRowContent.getTitle() == null) {
                    statement.T(1);
                } else {
                    statement.u(1, documentsRowContent.getTitle());
                }
                if (documentsRowContent.getCoverPath() == null) {
                    statement.T(2);
                } else {
                    statement.u(2, documentsRowContent.getCoverPath());
                }
                statement.F(3, documentsRowContent.getPages());
                statement.F(4, documentsRowContent.getCreated());
                statement.F(5, documentsRowContent.getModified());
                if (documentsRowContent.getDocCreateFrom() == null) {
                    statement.T(6);
                } else {
                    statement.u(6, documentsRowContent.getDocCreateFrom());
                }
                // Booleans are written as 1 or 0, and the readers below treat any nonzero value as
                // true.
                statement.F(7, documentsRowContent.isRecycle() ? 1L : 0L);
                statement.F(8, documentsRowContent.isApplyAll() ? 1L : 0L);
                if (documentsRowContent.getOpenTime() == null) {
                    statement.T(9);
                } else {
                    statement.F(9, documentsRowContent.getOpenTime().longValue());
                }
            }

            @Override // androidx.room.h_2
            protected String e() {
                // With OR ABORT, a constraint violation fails this insert instead of replacing or
                // skipping a row.
                return "INSERT OR ABORT INTO `documents` (`title`,`cover_path`,`pages`,`created`,`modified`,`doc_create_from`,`is_recycle`,`is_apply_all`,`open_time`) VALUES (?,?,?,?,?,?,?,?,?)";
            }
        };
    }

    /**
     * No converters are listed because every column maps straight to a string, number or boolean.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override // com.oplus.docscanner.ui.document.database.DocumentsDao
    public int deleteByIds(List<Long> ids) {
        this.database.d();
        StringBuilder builder = X.d_2.b();
        builder.append("DELETE FROM documents WHERE _id IN (");
        X.d_2.a(builder, ids.size());
        builder.append(")");
        l_2 statement = this.database.f(builder.toString());
        int index = 1;
        for (Long id : ids) {
            if (id == null) {
                statement.T(index);
            } else {
                statement.F(index, id.longValue());
            }
            // The index advances for null ids too, so each bound position stays lined up with one
            // list element.
            index++;
        }
        this.database.e();
        // The finally call runs even if the update throws. The call just before return is reached
        // only when the update succeeds.
        try {
            int executeUpdateDelete = statement.x();
            this.database.B();
            return executeUpdateDelete;
        } finally {
            this.database.i();
        }
    }

    @Override // com.oplus.docscanner.ui.document.database.DocumentsDao
    public List<Long> queryIds(Z.a_2 query) {
        this.database.d();
        Cursor cursor = X.b_2.b(this.database, query, false, null);
        try {
            // The list is presized from the row count. An empty result gives an empty list, never
            // null.
            ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                arrayList.add(cursor.isNull(0) ? null : Long.valueOf(cursor.getLong(0)));
            }
            return arrayList;
        } finally {
            cursor.close();
        }
    }

    @Override // com.oplus.docscanner.ui.document.database.DocumentsDao
    public List<Long> queryIdList(Z.a_2 query) {
        this.database.d();
        Cursor cursor = X.b_2.b(this.database, query, false, null);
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

    @Override // com.oplus.docscanner.ui.document.database.DocumentsDao
    public DocumentsEntity findByCoverPathAndPages(String coverPath, int pages) {
        u_2 query = u_2.c("SELECT * FROM documents WHERE cover_path =? AND pages =?", 2);
        if (coverPath == null) {
            query.T(1);
        } else {
            query.u(1, coverPath);
        }
        query.F(2, pages);
        this.database.d();
        DocumentsEntity documentsEntity = null;
        Long openTime = null;
        Cursor cursor = X.b_2.b(this.database, query, false, null);
        try {
            // Indices are resolved from column names, so the column order of SELECT * does not
            // matter.
            int idIndex = X.a_2.d(cursor, "_id");
            int titleIndex = X.a_2.d(cursor, "title");
            int coverPathIndex = X.a_2.d(cursor, "cover_path");
            int pagesIndex = X.a_2.d(cursor, "pages");
            int createdIndex = X.a_2.d(cursor, "created");
            int modifiedIndex = X.a_2.d(cursor, "modified");
            int docCreateFromIndex = X.a_2.d(cursor, "doc_create_from");
            int isRecycleIndex = X.a_2.d(cursor, "is_recycle");
            int isApplyAllIndex = X.a_2.d(cursor, "is_apply_all");
            int openTimeIndex = X.a_2.d(cursor, "open_time");
            if (cursor.moveToFirst()) {
                long id = cursor.getLong(idIndex);
                String title = cursor.isNull(titleIndex) ? null : cursor.getString(titleIndex);
                String path = cursor.isNull(coverPathIndex) ? null : cursor.getString(coverPathIndex);
                int pageCount = cursor.getInt(pagesIndex);
                long created = cursor.getLong(createdIndex);
                long modified = cursor.getLong(modifiedIndex);
                String docCreateFrom = cursor.isNull(docCreateFromIndex) ? null : cursor.getString(docCreateFromIndex);
                // is_apply_all is true for any nonzero value, the same rule as is_recycle.
                boolean isApplyAll = true;
                boolean isRecycle = cursor.getInt(isRecycleIndex) != 0;
                if (cursor.getInt(isApplyAllIndex) == 0) {
                    isApplyAll = false;
                }
                // open_time stays null when the column is NULL instead of being read as a number.
                if (!cursor.isNull(openTimeIndex)) {
                    openTime = Long.valueOf(cursor.getLong(openTimeIndex));
                }
                documentsEntity = new DocumentsEntity(id, title, path, pageCount, created, modified, docCreateFrom, isRecycle, isApplyAll, openTime);
            }
            return documentsEntity;
        } finally {
            cursor.close();
            query.g();
        }
    }

    @Override // com.oplus.docscanner.ui.document.database.DocumentsDao
    public DocumentsEntity findByTitle(String title) {
        u_2 query = u_2.c("SELECT * FROM documents WHERE title =?", 1);
        if (title == null) {
            query.T(1);
        } else {
            query.u(1, title);
        }
        this.database.d();
        DocumentsEntity documentsEntity = null;
        Long openTime = null;
        Cursor cursor = X.b_2.b(this.database, query, false, null);
        try {
            int idIndex = X.a_2.d(cursor, "_id");
            int titleIndex = X.a_2.d(cursor, "title");
            int coverPathIndex = X.a_2.d(cursor, "cover_path");
            int pagesIndex = X.a_2.d(cursor, "pages");
            int createdIndex = X.a_2.d(cursor, "created");
            int modifiedIndex = X.a_2.d(cursor, "modified");
            int docCreateFromIndex = X.a_2.d(cursor, "doc_create_from");
            int isRecycleIndex = X.a_2.d(cursor, "is_recycle");
            int isApplyAllIndex = X.a_2.d(cursor, "is_apply_all");
            int openTimeIndex = X.a_2.d(cursor, "open_time");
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
            query.g();
        }
    }

    @Override // com.oplus.docscanner.ui.document.database.DocumentsDao
    public long countByQuery(Z.a_2 query) {
        this.database.d();
        Cursor cursor = X.b_2.b(this.database, query, false, null);
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0L;
        } finally {
            cursor.close();
        }
    }

    @Override // com.oplus.docscanner.ui.document.database.DocumentsDao
    public String getTitleById(long id) {
        u_2 query = u_2.c("SELECT title FROM documents WHERE _id =?", 1);
        query.F(1, id);
        this.database.d();
        String title = null;
        Cursor cursor = X.b_2.b(this.database, query, false, null);
        try {
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                title = cursor.getString(0);
            }
            return title;
        } finally {
            cursor.close();
            query.g();
        }
    }

    @Override // com.oplus.docscanner.ui.document.database.DocumentsDao
    public Cursor queryRaw(j_2 rawQuery) {
        return this.database.x(rawQuery);
    }

    @Override // com.oplus.docscanner.ui.document.database.DocumentsDao
    public long insertDocument(DocumentsRowContent documentsRowContent) {
        this.database.d();
        this.database.e();
        try {
            long rowId = this.insertionAdapter.k(documentsRowContent);
            this.database.B();
            return rowId;
        } finally {
            this.database.i();
        }
    }

    @Override // com.oplus.docscanner.ui.document.database.DocumentsDao
    public List<DocumentsEntity> getAllDocuments() {
        u_2 query = u_2.c("SELECT * FROM documents", 0);
        this.database.d();
        Cursor cursor = X.b_2.b(this.database, query, false, null);
        try {
            int idIndex = X.a_2.d(cursor, "_id");
            int titleIndex = X.a_2.d(cursor, "title");
            int coverPathIndex = X.a_2.d(cursor, "cover_path");
            int pagesIndex = X.a_2.d(cursor, "pages");
            int createdIndex = X.a_2.d(cursor, "created");
            int modifiedIndex = X.a_2.d(cursor, "modified");
            int docCreateFromIndex = X.a_2.d(cursor, "doc_create_from");
            int isRecycleIndex = X.a_2.d(cursor, "is_recycle");
            int isApplyAllIndex = X.a_2.d(cursor, "is_apply_all");
            int openTimeIndex = X.a_2.d(cursor, "open_time");
            // An empty table gives an empty list.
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
                arrayList.add(new DocumentsEntity(id, title, coverPath, pages, created, modified, docCreateFrom, isRecycle, cursor.getInt(isApplyAllIndex) != 0, cursor.isNull(openTimeIndex) ? null : Long.valueOf(cursor.getLong(openTimeIndex))));
            }
            return arrayList;
        } finally {
            cursor.close();
            query.g();
        }
    }
}
