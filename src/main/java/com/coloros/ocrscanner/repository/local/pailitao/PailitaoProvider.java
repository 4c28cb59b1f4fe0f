/*
 * Serves one SQLite table through a ContentProvider at CONTENT_URI, matching either the whole
 * table or a single row addressed by a numeric id. Insert, update and delete are refused unless
 * the calling process id equals the provider's own; query has no such check. Each operation
 * matches the URI, builds a WHERE clause through SelectionBuilder that ANDs the caller's selection
 * with an _id test for row URIs, and then calls notifyChange so cursors watching the URI reload.
 * On creation the provider sets up its helper and blanks the history column in every row. DbHelper
 * builds the schema by running each version step from 0 up to DATABASE_VERSION.
 */
package com.coloros.ocrscanner.repository.local.pailitao;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Binder;
import android.os.Process;
import android.provider.BaseColumns;

import com.coloros.ocrscanner.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * pailitao provider
 */
public class PailitaoProvider extends ContentProvider {

    /**
     * Public so callers can name the column; onCreate resets it to an empty string in every row.
     */
    public static final String HISTORY_COLUMN = "history";

    private static final String TAG = "PailitaoProvider";

    /**
     * authority
     */
    private static final String AUTHORITY = "com.coloros.ocrscanner";

    /**
     * database attribute
     */
    private static final String DATABASE_NAME = "pailitao.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_NAME = "pailitao";
    private static final String MIME_TYPE_DIR = "vnd.android.cursor.dir/coloros.pailitao";
    private static final String MIME_TYPE_ITEM = "vnd.android.cursor.item/coloros.pailitao";
    /**
     * Codes returned by URI_MATCHER; a URI that matches neither yields UriMatcher.NO_MATCH, which
     * is -1.
     */
    private static final int MATCH_DIR = 1;
    private static final int MATCH_ITEM = 2;

    /**
     * content uri
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    private SQLiteOpenHelper dbHelper = null;

    static {
        URI_MATCHER.addURI(AUTHORITY, TABLE_NAME, MATCH_DIR);
        // The # wildcard only matches an all-digit segment, so MATCH_ITEM URIs always carry a
        // parseable id.
        URI_MATCHER.addURI(AUTHORITY, TABLE_NAME + "/#", MATCH_ITEM);
    }

    private String getIdFromUri(Uri uri) {
        // Segment 0 is the table name and segment 1 the row id; only called for MATCH_ITEM URIs,
        // which have that second segment.
        return uri.getPathSegments().get(1);
    }

    /**
     * The caller's clause is appended first so its placeholders line up with its arguments, then
     * the id test follows. Example: selection "title = ?" with ["a"] on .../pailitao/5 gives
     * "(title = ?) AND (_id = ?)" with args ["a", "5"].
     */
    private SelectionBuilder buildSelection(Uri uri, String selection,
                                            String[] selectionArgs, int uriType) {
        SelectionBuilder selectionBuilder = new SelectionBuilder();
        selectionBuilder.append(selection, selectionArgs);
        if (uriType == MATCH_ITEM) {
            selectionBuilder.append(BaseColumns._ID + " = ?", getIdFromUri(uri));
        }
        return selectionBuilder;
    }

    private void notifyChange(Uri uri, int uriType) {
        // A row URI notifies CONTENT_URI with that id appended, and a table URI notifies
        // CONTENT_URI itself, so the notified URI is rebuilt rather than passed through.
        Long id = uriType == MATCH_ITEM ? Long.parseLong(getIdFromUri(uri)) : null;
        Uri notifyUri = (id != null) ? ContentUris.withAppendedId(CONTENT_URI, id) : CONTENT_URI;
        getContext().getContentResolver().notifyChange(notifyUri, null);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Only code running in this provider's own process may delete; a caller in another process
        // gets a SecurityException.
        if (Binder.getCallingPid() != Process.myPid()) {
            throw new SecurityException("Invalid delete pid:" + Binder.getCallingPid());
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int uriType = URI_MATCHER.match(uri);
        switch (uriType) {
            case MATCH_DIR:
            case MATCH_ITEM:
                break;
            default:
                // Any URI that is neither the table nor a row is rejected before any selection is
                // built.
                throw new UnsupportedOperationException("Cannot delete URI: " + uri);
        }
        SelectionBuilder selectionBuilder = buildSelection(uri, selection, selectionArgs, uriType);
        int deletedRows = db.delete(TABLE_NAME, selectionBuilder.getSelection(),
                selectionBuilder.getArgs());
        // Notification is sent even when no rows were deleted.
        notifyChange(uri, uriType);
        return deletedRows;
    }

    @Override
    public String getType(Uri uri) {
        switch (URI_MATCHER.match(uri)) {
            case MATCH_DIR:
                return MIME_TYPE_DIR;
            case MATCH_ITEM:
                return MIME_TYPE_ITEM;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (LogUtils.isEnabled()) {
            LogUtils.debug(TAG, "insert uri = " + uri + ", values = " + values);
        }
        if (Binder.getCallingPid() != Process.myPid()) {
            throw new SecurityException("Invalid insert pid:" + Binder.getCallingPid());
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int uriType = URI_MATCHER.match(uri);
        // Insert accepts only the table URI; a row URI is rejected because the database assigns
        // the new id.
        switch (uriType) {
            case MATCH_DIR:
                break;
            default:
                throw new IllegalArgumentException("Unknown/Invalid URI " + uri);
        }
        long rowID = db.insert(TABLE_NAME, null, values);
        // SQLiteDatabase.insert returns -1 on failure, for example on a duplicate _data value; the
        // caller then gets null and no change notification is sent.
        if (rowID == -1) {
            LogUtils.debug(TAG, "couldn't insert into pailitao database");
            return null;
        } else {
            notifyChange(uri, uriType);
            // The returned URI is the new row's id appended to CONTENT_URI.
            return ContentUris.withAppendedId(CONTENT_URI, rowID);
        }
    }

    @Override
    public boolean onCreate() {
        LogUtils.debug(TAG, "onCreate start");
        // The helper only opens or creates the database file on the first call to
        // getReadableDatabase or getWritableDatabase.
        dbHelper = new DbHelper(getContext());
        ContentValues values = new ContentValues();
        values.put(HISTORY_COLUMN, "");
        try {
            // Blanks history in every row because there is no selection. This runs in the
            // provider's own process, so update's process check passes, and any failure is logged
            // so that creation still reports success.
            update(CONTENT_URI, values, null, null);
        } catch (Exception exception) {
            LogUtils.error(TAG, "pailitao onCreate update exception: " + exception.getMessage());
        }
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        int uriType = URI_MATCHER.match(uri);
        // Any matched URI is accepted, and unlike the write methods there is no calling-process
        // check.
        if (uriType == -1) {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        SelectionBuilder selectionBuilder = buildSelection(uri, selection, selectionArgs, uriType);
        SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
        sqLiteQueryBuilder.setTables(TABLE_NAME);
        // Strict mode has SQLiteQueryBuilder check the selection on its own before combining it
        // into the query.
        sqLiteQueryBuilder.setStrict(true);
        Cursor cursor = sqLiteQueryBuilder.query(db, projection, selectionBuilder.getSelection(),
                selectionBuilder.getArgs(), null, null, sortOrder);
        if (cursor != null) {
            // The cursor watches the requested uri, so notifyChange in insert, update and delete
            // refreshes it.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
            LogUtils.verbose(TAG, "created cursor " + cursor + " on behalf of "
                    + Binder.getCallingPid());
        } else {
            LogUtils.debug(TAG, "query failed in downloads database");
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (Binder.getCallingPid() != Process.myPid()) {
            throw new SecurityException("Invalid update pid:" + Binder.getCallingPid());
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int uriType = URI_MATCHER.match(uri);
        switch (uriType) {
            case MATCH_DIR:
            case MATCH_ITEM:
                break;
            default:
                throw new UnsupportedOperationException("Cannot update URI: " + uri);
        }
        int updatedRows = 0;
        // With empty values the database update is skipped and 0 is returned, yet change
        // notification still follows.
        if (values.size() != 0) {
            SelectionBuilder selectionBuilder = buildSelection(uri, selection,
                    selectionArgs, uriType);
            updatedRows = db.update(TABLE_NAME, values, selectionBuilder.getSelection(),
                    selectionBuilder.getArgs());
        }
        notifyChange(uri, uriType);
        return updatedRows;
    }

    private final class DbHelper extends SQLiteOpenHelper {

        public DbHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * Drops any existing table first, so rerunning this step starts from an empty table.
         */
        private void createTable(SQLiteDatabase db) {
            try {
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
                // _data is unique without regard to case, so two paths that differ only in letter
                // case cannot both be inserted.
                db.execSQL("CREATE TABLE " + TABLE_NAME
                        + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " + "_data TEXT UNIQUE "
                        + "COLLATE NOCASE, " + "title TEXT, " + "mime_type TEXT, "
                        + "latitude DOUBLE, " + "longitude DOUBLE, " + "datetaken LONG, "
                        + "date_added LONG, " + "date_modified LONG, " + "orientation INTEGER, "
                        + "bucket_id TEXT, " + "_size INTEGER, " + "width INTEGER, "
                        + "height INTEGER, " + HISTORY_COLUMN + " TEXT)");
            } catch (SQLException e) {
                LogUtils.error(TAG, "couldn't create table in pailitao database");
                // Rethrown after logging so the helper's create or upgrade fails instead of
                // leaving a database without the table.
                throw e;
            }
        }

        /**
         * Applies the single schema step for one version; version 1 creates the table and any
         * other version throws.
         */
        private void upgradeToVersion(SQLiteDatabase db, int version) {
            switch (version) {
                case DATABASE_VERSION:
                    createTable(db);
                    break;
                default:
                    throw new IllegalStateException("Don't know how to upgrade to " + version);
            }
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            LogUtils.debug(TAG, "populating new database");
            // A new database is built by running the upgrade steps from version 0.
            onUpgrade(db, 0, DATABASE_VERSION);
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (LogUtils.isEnabled()) {
                LogUtils.debug(TAG, "onDowngrade " + oldVersion + " -> " + newVersion);
            }
            try {
                // Downgrade discards all rows: the table is dropped, a failed drop is only logged,
                // and the schema is rebuilt from version 0.
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            } catch (SQLException e) {
                LogUtils.errorWithCause(TAG, "couldn't delete table in downloads database.", e);
            }
            onUpgrade(db, 0, DATABASE_VERSION);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
            // Runs each step from oldV+1 to newV. For example, oldV 0 and newV 1 run
            // upgradeToVersion(db, 1) once.
            for (int version = oldV + 1; version <= newV; version++) {
                upgradeToVersion(db, version);
            }
        }
    }

    /**
     * Collects WHERE clauses joined with AND, together with their bind arguments in the same
     * order.
     */
    private static class SelectionBuilder {
        StringBuilder selection = new StringBuilder();
        List<String> args = new ArrayList<>();

        <T> void append(String clause, T... items) {
            // A null or empty clause is skipped together with its items, so arguments passed
            // without a clause are dropped.
            if (clause != null && !clause.isEmpty()) {
                if (selection.length() != 0) {
                    selection.append(" AND ");
                }
                // Parentheses keep an OR inside one clause from binding across the AND that joins
                // clauses.
                selection.append("(").append(clause).append(")");
                if (items != null) {
                    for (T item : items) {
                        // Each item is stored as its toString value, so a null item throws a
                        // NullPointerException.
                        args.add(item.toString());
                    }
                }
            }
        }

        public String[] getArgs() {
            // Gives an empty array rather than null when no arguments were added.
            String[] array = new String[args.size()];
            return args.toArray(array);
        }

        public String getSelection() {
            return selection.toString();
        }
    }
}
