/*
 * Records one usage row per scanner feature, and at most once an hour recounts how many rows fall
 * into 7-, 30-, 90- and 365-day windows, caching those counts in preferences. A single shared
 * instance wraps the Room DAO in a UserRepository the first time it gets a usable context. Each
 * insert method first runs that initialization, then writes through the repository. queryDayCounts
 * reads a stored timestamp to throttle itself and writes a new one after each recount. The
 * database is built without main-thread queries allowed, so these calls belong on a background
 * thread.
 */
package com.oplus.scanner.common.database

import android.content.Context
import com.oplus.scanner.common.utils.LogUtils2
import com.oplus.scanner.common.utils.PreferenceUtils
import imageusage.UseImageInfo

/**
 * 数据库帮助类
 */
class RecordRepository private constructor() {

    companion object {
        private const val TAG = "DatabaseHelper"
        private const val UPDATE_QUERY_DAYS_COUNT_TIME = "update_query_days_count"
        /**
         * One hour in milliseconds (60 * 60 * 1000 = 3,600,000), the minimum gap between two
         * recounts.
         */
        private const val UPDATE_QUERY_DAYS_COUNT_INTERVAL = 60 * 60 * 1000L
        private const val SEVEN_DAY = "seven_day"
        private const val THIRTY_DAY = "thirty_day"
        private const val NINETY_DAY = "ninety_day"
        private const val ONE_YEAR = "one_year"

        private val INSTANCE: RecordRepository = RecordRepository()

        // 获取单例
        @JvmStatic
        fun getInstance(): RecordRepository {
            return INSTANCE
        }
    }

    /**
     * Null until initDatabase succeeds; every DAO call goes through it with ?., so when
     * initialization fails the inserts are skipped without error.
     */
    private var repository: UserRepository? = null

    /**
     * Uses a Long factor because the product can exceed Int: 365 days is 31,536,000,000 ms.
     */
    private fun daysToMillis(days: Int): Long = days * 24L * 60 * 60 * 1000


    // 初始化数据库，传入context
    private fun initDatabase(context: Context?) {
        if (context == null || context.applicationContext == null) {
            LogUtils2.logWarn(TAG, "database can't init context = null")
            return
        }
        // Built once and then reused; AppDatabase supplies the same database to every caller.
        if (repository == null) {
            // 先获取userDao,再去创建repository对象
            val userDao = AppDatabase.getDatabase(context).getUserDao()
            repository = UserRepository(userDao)
        }
        LogUtils2.logDebug(TAG, "database is init $repository")
    }

    // 插入物品
    fun insertObject(context: Context) {
        initDatabase(context)
        LogUtils2.logDebug(TAG, "insertObject")
        // Each insert method passes its own fixed type code, from 1 to 6, to UseImageInfo; the
        // code-scan method's comment states that 3 means scanning.
        repository?.insertUser(UseImageInfo("1"))
    }

    // 插入超级文本
    fun insertSupertext(context: Context) {
        initDatabase(context)
        LogUtils2.logDebug(TAG, "insertSupertext")
        repository?.insertUser(UseImageInfo("2"))
    }

    // 插入公式
    fun insertFormula(context: Context) {
        initDatabase(context)
        LogUtils2.logDebug(TAG, "insertFormula")
        repository?.insertUser(UseImageInfo("4"))
    }

    // 插入扫码
    fun insertCode(context: Context) {
        initDatabase(context)
        LogUtils2.logDebug(TAG, "insertCode")
        // 设置扫码类型,3代表扫码
        repository?.insertUser(UseImageInfo("3"))
    }

    // 插入文档矫正
    fun insertDocument(context: Context) {
        initDatabase(context)
        LogUtils2.logDebug(TAG, "insertDocument")
        repository?.insertUser(UseImageInfo("5"))
    }

    // 插入翻译
    fun insertTranslate(context: Context) {
        initDatabase(context)
        LogUtils2.logDebug(TAG, "insertTranslate")
        repository?.insertUser(UseImageInfo("6"))
    }

    // 更新统计数量 传入context
    fun queryDayCounts(context: Context) {
        // Initialization is attempted only when no repository exists yet, and the second check
        // returns early if that attempt failed.
        if (repository == null) {
            initDatabase(context)
        }
        if (repository == null) {
            LogUtils2.logWarn(TAG, "database is null")
            return
        }
        // 查询上一次更新查询天数的时间
        val updateQueryDaysCount: Long = (PreferenceUtils.getPreference(
            context,
            UPDATE_QUERY_DAYS_COUNT_TIME,
            0L
        ) as Number).toLong()
        // 间隔太近不重新执行啦
        if (System.currentTimeMillis() - updateQueryDaysCount < UPDATE_QUERY_DAYS_COUNT_INTERVAL) {
            // Example: last recount at 10:00, call at 10:40, gap 2,400,000 < 3,600,000, so it
            // stops here; a missing timestamp reads as 0, so the first call goes ahead.
            LogUtils2.logWarn(TAG, "UPDATE_QUERY_DAYS_COUNT_INTERVAL not reach")
            return
        }
        LogUtils2.logDebug(TAG, "query start")
        // The modulo on epoch milliseconds cuts to midnight UTC, not local midnight. For example,
        // 1,000,000,000 % 86,400,000 = 49,600,000, which gives now = 950,400,000. Each window
        // starts that many days before this midnight and ends at currentTime.
        val currentTime = System.currentTimeMillis()
        // 处理到当天零晨0点获取当天0点的时间戳
        val now = currentTime - (currentTime % (24 * 60 * 60 * 1000))
        // All four windows share the same end point, the current time, and differ only in their start.
        val result = repository?.queryCounts(
            now - daysToMillis(7), // 近7天
            now - daysToMillis(30), // 近30天
            now - daysToMillis(90), // 近90天
            now - daysToMillis(365), // 近1年
            currentTime // 当前时间
        )
        // The timestamp is written after the four counts, so the hourly throttle runs from the
        // moment the new counts were stored.
        result?.let {
            PreferenceUtils.putPreference(context, SEVEN_DAY, it.last7Days)
            PreferenceUtils.putPreference(context, THIRTY_DAY, it.last30Days)
            PreferenceUtils.putPreference(context, NINETY_DAY, it.last90Days)
            PreferenceUtils.putPreference(context, ONE_YEAR, it.last1Year)
            PreferenceUtils.putPreference(context, UPDATE_QUERY_DAYS_COUNT_TIME, System.currentTimeMillis())
        }
        LogUtils2.logDebug(TAG, "query result = $result")
    }
}
