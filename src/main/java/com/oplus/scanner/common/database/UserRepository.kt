/*
 * Thin wrapper that forwards inserts and the four-window count query straight to UseImageInfoDao,
 * adding no caching, threading or validation; each call runs on whatever thread invokes it.
 */
package com.oplus.scanner.common.database

import imageusage.UseImageInfo

// 操作数据库类
internal class UserRepository(private val userDao: UseImageInfoDao) {

    // 查询各时间范围内的数量(当天00点前7天，30天，90天，一年)
    fun queryCounts(
        sevenDaysAgo: Long,
        thirtyDaysAgo: Long,
        ninetyDaysAgo: Long,
        oneYearAgo: Long,
        now: Long,
    ): UseImageInfoDao.TimeRangeCounts {
        return userDao.countByRange(
            sevenDaysAgo,
            thirtyDaysAgo,
            ninetyDaysAgo,
            oneYearAgo,
            now
        )
    }

    // 插入
    fun insertUser(user: UseImageInfo) {
        userDao.insert(user)
    }
}
