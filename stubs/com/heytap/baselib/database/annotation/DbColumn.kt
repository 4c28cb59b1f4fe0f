// Stand-in for the base library's column annotation (outside code): names the column that a field
// is written to.
package com.heytap.baselib.database.annotation

@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class DbColumn(val dbColumnName: String = "")
