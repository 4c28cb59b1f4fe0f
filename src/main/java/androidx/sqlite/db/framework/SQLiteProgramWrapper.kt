/*
 * Adapts a framework SQLiteProgram to StatementBinder by passing each bind call and close
 * unchanged to the wrapped program. Indexes therefore follow SQLiteProgram's one-based parameter
 * numbering.
 */
package androidx.sqlite.db.framework

import android.database.sqlite.SQLiteProgram
import app.database.StatementBinder

open class SQLiteProgramWrapper(delegate: SQLiteProgram) : StatementBinder {
    /**
     * Kept private, so subclasses reach the program only through these overrides;
     * SQLiteStatementWrapper keeps its own typed reference to the same object.
     */
    private val program: SQLiteProgram = delegate
    override fun close() {
        program.close()
    }

    override fun bindDouble(index: Int, value: Double) {
        program.bindDouble(index, value)
    }

    override fun bindLong(index: Int, value: Long) {
        program.bindLong(index, value)
    }

    override fun bindBlob(index: Int, value: ByteArray) {
        program.bindBlob(index, value)
    }

    override fun bindNull(index: Int) {
        program.bindNull(index)
    }

    override fun bindString(index: Int, value: String) {
        program.bindString(index, value)
    }
}
