/*
 * Implements TrackDataStore without any storage, answering each callback at once on the calling
 * thread, so callers that wait on a callback still finish.
 */
package com.heytap.nearx.track.internal.storage.db

import com.heytap.nearx.track.internal.storage.data.TrackBean
import com.heytap.nearx.track.internal.storage.data.TrackAccountData

/**
 * No-op store: every write reports zero affected rows and every query returns null.
 */
class EmptyTrackDataDbIO : TrackDataStore {

    companion object {
        /**
         * The default lazy is synchronized, so every caller shares one instance created on first
         * use.
         */
        val instance: EmptyTrackDataDbIO by lazy {
            EmptyTrackDataDbIO()
        }
    }

    override fun updateAccountData(trackAccountData: TrackAccountData) {
        // do nothing
    }

    /**
     * Arguments are ignored, and the callback gets null rather than an empty list, so callers must
     * handle null.
     */
    override fun <T : TrackBean> queryBeanList(startIndex: Long, limit: Int, clazz: Class<T>, callBack: (List<T>?) -> Unit) {
        callBack.invoke(null)
    }

    /**
     * A null callback makes this call do nothing.
     */
    override fun deleteBeanList(beanList: List<TrackBean>, callBack: ((delRows: Int) -> Unit)?) {
        callBack?.invoke(0)
    }

    override fun clearOverdueNotCoreData(overdueTime: Long, callBack: ((delRows: Int) -> Unit)?) {
        callBack?.invoke(0)
    }

    /**
     * Always null, never an empty list.
     */
    override fun takeoutAccountToUpload(limit: Int, callBack: (List<TrackAccountData>?) -> Unit) {
        callBack.invoke(null)
    }

    override fun insertBeanList(beanList: List<TrackBean>, callBack: ((effectRow: Int) -> Unit)?) {
        callBack?.invoke(0)
    }

    override fun increaseUploadTryCount(beanList: List<TrackBean>, callBack: ((delRows: Int) -> Unit)?) {
        callBack?.invoke(0)
    }

    override fun clearOverdueData(overdueTime: Long, callBack: ((effectRow: Int) -> Unit)?) {
        callBack?.invoke(0)
    }

    /**
     * Holds no resources, so there is nothing to release.
     */
    override fun close() {
    }


}
