/*
 * A compiled statement that has parameters bound, then runs as an insert or an update/delete.
 */
package app.database;

public interface SqlStatement extends StatementBinder {

  long executeInsert();

  int executeUpdateDelete();

}
