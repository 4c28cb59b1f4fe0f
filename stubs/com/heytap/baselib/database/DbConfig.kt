// Stand-in for the base library's database settings (outside code): the file name, version and
// the entity classes whose tables the database holds.
package com.heytap.baselib.database

class DbConfig(val dbName: String, val dbVersion: Int, val dbEntities: Array<Class<*>>)
