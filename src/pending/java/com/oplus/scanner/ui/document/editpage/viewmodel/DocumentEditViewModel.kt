/*
 * Holds the UI state for the document edit page as LiveData: the selected page index, the loading
 * and hide-add-page flags, and whether the edit data is ready. initEditPicListData loads pages
 * through DocumentEditDataManager in viewModelScope. It uses the existing edit files, or a given
 * picture list after clearing the file and algorithm caches, and sets dataReady around the load.
 * startProcessTime and endProcessTime time one processing run and report its length in seconds.
 */
package com.oplus.scanner.ui.document.editpage.viewmodel

import android.app.Application
import android.os.SystemClock
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.oplus.scanner.common.core.di.DI
import com.oplus.scanner.common.utils.LogUtils2
import com.oplus.scanner.ui.document.cache.DocumentFileCacheManager
import com.oplus.scanner.ui.document.editpage.manager.DocumentEditAlgorithmManager
import com.oplus.scanner.ui.document.editpage.manager.DocumentEditDataManager
import kit.ScannerKit
import kotlinx.coroutines.launch

class DocumentEditViewModel() : ViewModel() {
    companion object {
        private const val TAG = "DocumentEditViewModel"
    }

    private var application: Application = ScannerKit.instance.application
    private val documentEditDataManager: DocumentEditDataManager by lazy { DocumentEditDataManager.getInstance() }

    //已经选择的item
    val selectedIndex = MutableLiveData(-1)
    val loading = MutableLiveData<Boolean>()
    val hideAddPage = MutableLiveData<Boolean>()
    /**
     * 0 means no start has been recorded; endProcessTime reports nothing in that state.
     */
    private val processStartTime = MutableLiveData(0L)
    val dataReady = MutableLiveData<Boolean>()
    fun setLoading(isLoading: Boolean) {
        this.loading.value = isLoading
    }

    fun setHideAddPage(hide: Boolean) {
        this.hideAddPage.value = hide
    }


    fun startProcessTime() {
        // Only the first call records a start, because this class never resets the value to 0.
        if (processStartTime.value == 0L) {
            LogUtils2.logDebug(TAG, "startProcessTime, ${processStartTime.value}")
            processStartTime.value = SystemClock.elapsedRealtime()
        }
    }

    fun endProcessTime() {
        val processStartTimeValue = processStartTime.value ?: 0L
        if (processStartTimeValue == 0L) {
            return
        }
        // Integer division truncates to whole seconds, so a 2,700 ms run is reported as 2.
        val value = ((SystemClock.elapsedRealtime() - processStartTimeValue) / 1000)
        LogUtils2.logDebug(TAG, "endProcessTime, $value")
        DI.getUxReport().report(value.toString())
    }

    /**
     * 初始化非裁切页的图片编辑页显示数据
     */
    fun initEditPicListData(editPicList: ArrayList<String>, isHideAddPage: Boolean) {
        viewModelScope.launch() {
            // An empty list goes straight to initEditFiles without clearing any cache or setting
            // dataReady to false first.
            if (editPicList.isEmpty()) {
                documentEditDataManager.initEditFiles(isHideAddPage)
                dataReady.value = true
                return@launch
            }
            DocumentFileCacheManager.getInstance().clearAllCache()
            DocumentEditAlgorithmManager.getInstance().clearAlgorithmFile()
            // dataReady is set to false before the rebuild, so observers see it turn true only
            // after initEditFilesFromPicList returns.
            dataReady.value = false
            documentEditDataManager.initEditFilesFromPicList(editPicList, isHideAddPage)
            dataReady.value = true
        }
    }


    /**
     * 设置选中的图片索引
     */
    fun setSelectedIndex(index: Int?) {
        // A null index is ignored, leaving the current selection unchanged.
        index?.let {
            selectedIndex.value = it
        }
    }
}
