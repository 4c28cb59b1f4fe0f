// Stand-in for the tracking SDK's event store contract (outside code), as its main-process store
// implements it.
package com.heytap.nearx.track.internal.storage.db

import com.heytap.nearx.track.internal.storage.data.TrackAccountData
import com.heytap.nearx.track.internal.storage.data.TrackBean

interface TrackDataStore {
    fun insertBeanList(beanList: List<TrackBean>, callBack: ((Int) -> Unit)?)

    fun clearOverdueData(overdueTime: Long, callBack: ((Int) -> Unit)?)

    fun clearOverdueNotCoreData(overdueTime: Long, callBack: ((Int) -> Unit)?)

    fun updateAccountData(trackAccountData: TrackAccountData)

    fun takeoutAccountToUpload(limit: Int, callBack: (List<TrackAccountData>?) -> Unit)

    fun deleteBeanList(beanList: List<TrackBean>, callBack: ((Int) -> Unit)?)

    fun increaseUploadTryCount(beanList: List<TrackBean>, callBack: ((Int) -> Unit)?)

    fun <T : TrackBean> queryBeanList(startIndex: Long, limit: Int, clazz: Class<T>, callBack: (List<T>?) -> Unit)

    fun close()
}
