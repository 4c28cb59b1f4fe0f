// Stand-in for the base library's query parameters (outside code): the parts of a SQLite query.
package com.heytap.baselib.database

class QueryParams(
    val selection: String? = null,
    val orderBy: String? = null,
    val limit: String? = null
)
