/*
 * Keeps loading state in LiveData and queues one-off UI tasks in an unbounded channel, which is
 * read as a flow. Each queued task reaches one collector.
 */
package com.oplus.docscanner.ui.document.dragsort

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow

class TaskViewModel : ViewModel() {
    /**
     * Starts at -1. Because plus and minus are null-safe, a null value stays null.
     */
    val loadingCount = MutableLiveData<Int>(-1)
    private val loadingShown = MutableLiveData<Boolean>(false)
    private val taskChannel = Channel<UiTask>(Channel.UNLIMITED)
    val taskFlow = taskChannel.receiveAsFlow()
    private val mainHandler = Handler(Looper.getMainLooper())

    fun incrementLoading() {
        // The update is posted to the main looper so callers on any thread can change the count.
        // setLoadingCount writes it directly and so needs the main thread.
        mainHandler.post { loadingCount.value = loadingCount.value?.plus(1) }
    }

    fun decrementLoading() {
        mainHandler.post { loadingCount.value = loadingCount.value?.minus(1) }
    }

    fun isLoading(): Boolean {
        return loadingShown.value ?: false
    }

    /**
     * On the main thread, isLoading sees the new value at once. Off it, postValue delays the
     * update, so isLoading may still return the old value.
     */
    fun setLoading(loading: Boolean) {
        if (Looper.getMainLooper().isCurrentThread) {
            loadingShown.value = loading
        } else {
            loadingShown.postValue(loading)
        }
    }

    fun setLoadingCount(count: Int) {
        loadingCount.value = count
    }

    fun showLoading(process: Int, show: Boolean) {
        // With unlimited capacity, trySend does not drop a task while the channel is open.
        taskChannel.trySend(UiTask.ShowLoadingTask(process, show))
    }

    fun showToast(toast: String) {
        taskChannel.trySend(UiTask.ShowToastTask(toast))
    }

    sealed class UiTask {
        data class ShowLoadingTask(
            val process: Int,
            val show: Boolean
        ) : UiTask()

        data class ShowToastTask(
            val toast: String
        ) : UiTask()
    }
}
