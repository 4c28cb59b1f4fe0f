// Stand-in for the base library's transaction callback (outside code): its work runs inside one
// SQLite transaction, which is kept when it answers true.
package com.heytap.baselib.database

interface IDbTransactionCallback {
    fun onTransaction(db: ITapDatabase): Boolean
}
