/*
 * Declares access to the images table, whose rows belong to a document through document_id. It
 * offers one insert, lookups by document or by file path, a page-ordered path list, deletion by
 * ids, and caller-built queries that return a cursor or ids.
 */
package com.oplus.docscanner.ui.document.database;

import android.database.Cursor;

import androidx.sqlite.db.SimpleSQLiteQuery;

import com.oplus.docscanner.ui.document.entity.ImagesEntity;
import com.oplus.docscanner.ui.document.entity.ImagesRowContent;

import java.util.List;

public interface ImagesDao {
    long insertImage(ImagesRowContent entity);

    List<String> getDataByDocumentId(long documentId);

    List<ImagesEntity> getImagesByDocumentId(long documentId);

    List<ImagesEntity> getImagesByDocumentIds(List<Long> documentIds);

    ImagesEntity findImageByPath(String path);

    List<ImagesEntity> getAllImages();

    List<String> getSortedPagePaths(long documentId);

    int deleteByIds(List<Long> _ids);

    Cursor queryRaw(SimpleSQLiteQuery query);

    List<Long> queryIds(SimpleSQLiteQuery query);
}
