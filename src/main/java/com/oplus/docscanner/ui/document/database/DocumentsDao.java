/*
 * Declares access to the documents table. It offers an insert that returns the new row id and
 * lookups that return one entity or a list. It can delete rows by a list of ids, and several
 * methods run caller-built SQL and return a count, a raw cursor or an id list.
 */
package com.oplus.docscanner.ui.document.database;

import android.database.Cursor;

import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteQuery;

import com.oplus.docscanner.ui.document.entity.DocumentsEntity;
import com.oplus.docscanner.ui.document.entity.DocumentsRowContent;

import java.util.List;

public interface DocumentsDao {
    long insertDocument(DocumentsRowContent caseData);

    List<DocumentsEntity> getAllDocuments();

    DocumentsEntity findByCoverPathAndPages(String coverPath, int pages);

    DocumentsEntity findByTitle(String title);

    long countByQuery(SimpleSQLiteQuery query);

    Cursor queryRaw(SupportSQLiteQuery query);

    List<Long> queryIdList(SimpleSQLiteQuery query);

    String getTitleById(long id);

    int deleteByIds(List<Long> _ids);

    List<Long> queryIds(SimpleSQLiteQuery query);
}
