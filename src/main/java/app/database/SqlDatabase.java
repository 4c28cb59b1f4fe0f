/*
 * Abstraction over a SQLite connection that groups statement compilation, plain and
 * SupportSQLiteQuery queries, transaction control and connection status. It is released through
 * Closeable.
 */
package app.database;

import android.database.Cursor;
import android.os.CancellationSignal;
import android.util.Pair;

import androidx.sqlite.db.SupportSQLiteQuery;

import java.io.Closeable;
import java.util.List;

public interface SqlDatabase extends Closeable {

  SqlStatement compileStatement(final String sql);

  void beginTransaction();

  void endTransaction();

  void setTransactionSuccessful();

  void execSql(final String sql);

  List<Pair<String, String>> getAttachedDatabases();

  boolean inTransaction();

  boolean isOpen();

  boolean isWriteAheadLoggingEnabled();

  Cursor query(final String query);

  Cursor queryWithQuery(final SupportSQLiteQuery query);

  /**
   * The CancellationSignal lets the running query be aborted from another thread.
   */
  Cursor queryWithCancellation(final SupportSQLiteQuery query, final CancellationSignal cancellationSignal);

  void yieldIfContended();

  String getPath();
}
