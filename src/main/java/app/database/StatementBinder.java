/*
 * Binds typed values or null to numbered statement parameters, and is closed when no longer
 * needed.
 */
package app.database;

import java.io.Closeable;

public interface StatementBinder extends Closeable {
  void bindString(int position, String argument);

  void bindLong(int position, long argument);

  void bindDouble(int position, double argument);

  void bindBlob(int position, byte[] argument);

  void bindNull(int position);

}
