/*
 * Adds statement execution to the binding wrapper: binds go through the base class, and both
 * execute calls pass straight to the same SQLiteStatement.
 */
package androidx.sqlite.db.framework

import android.database.sqlite.SQLiteStatement
import app.database.SqlStatement

class SQLiteStatementWrapper(delegate: SQLiteStatement) :
    SQLiteProgramWrapper(delegate), SqlStatement {
    private val statement: SQLiteStatement = delegate

    override fun executeInsert(): Long {
        return statement.executeInsert()
    }

    override fun executeUpdateDelete(): Int {
        return statement.executeUpdateDelete()
    }
}
