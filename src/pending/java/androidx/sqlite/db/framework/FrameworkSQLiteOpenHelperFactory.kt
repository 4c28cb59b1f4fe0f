/*
 * Unpacks a Configuration into the five positional arguments of FrameworkSQLiteOpenHelper. create
 * keeps no state and returns a new helper on each call, so two calls with one configuration yield
 * two separate helpers.
 */
package androidx.sqlite.db.framework

import app.database.SupportSQLiteOpenHelper

/**
 * Factory that creates [FrameworkSQLiteOpenHelper] instances from a
 * [SupportSQLiteOpenHelper.Configuration].
 */
class FrameworkSQLiteOpenHelperFactory : SupportSQLiteOpenHelper.Factory {
    override fun create(configuration: SupportSQLiteOpenHelper.Configuration): SupportSQLiteOpenHelper {
        return FrameworkSQLiteOpenHelper(
            configuration.context,
            configuration.name,
            configuration.callback,
            configuration.useNoBackupDirectory,
            configuration.allowDataLossOnRecovery
        )
    }
}
