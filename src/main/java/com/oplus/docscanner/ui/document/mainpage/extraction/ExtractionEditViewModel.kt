package com.oplus.docscanner.ui.document.mainpage.extraction

import android.content.Context
import android.net.Uri
import android.os.SystemClock
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import appcontext.AppContextHolder
import app.log.DocScannerLog
import app.bitmap.cache.BitmapDecoder
import valvono.bridge.ValvoNoBridge
import com.oplus.docscanner.common.utils.FilesUtils2
import com.oplus.docscanner.common.utils.ImageUtils
import com.oplus.docscanner.ui.document.rensalia.DocRectificationHelper
import com.oplus.docscanner.ui.document.cache.DocumentFileCacheManager
import com.oplus.docscanner.ui.document.cache.DocumentInfo
import com.oplus.docscanner.ui.document.editpage.manager.DocumentEditAlgorithmManager
import com.oplus.docscanner.ui.document.editpage.manager.DocumentEditDataManager
import com.oplus.docscanner.ui.document.mainpage.common.DetectDocumentData
import java.io.File
import java.io.FileOutputStream
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Holds the LiveData that the extraction edit screen observes and runs the image import and
 * replace work on viewModelScope, writing results into the shared ExtractionEditDataManager
 * instance and reporting each outcome through importStatus.
 */
class ExtractionEditViewModel : ViewModel() {
    companion object {
        private const val TAG: String = "DocumentEditViewModel"
    }

    /**
     * Taken from AppContextHolder rather than passed in, so the coroutines can open content
     * streams and reach filesDir without holding an Activity.
     */
    private var appContext: Context = AppContextHolder.getAppContext()

    private val extractionEditDataManager by lazy { ExtractionEditDataManager.getInstance() }

    /**
     * Starts at 0, so observers see the first page as selected before setSelectedIndex is called.
     */
    private val mSelectedIndexLive = MutableLiveData(0)
    val selectedIndex: MutableLiveData<Int> get() = mSelectedIndexLive

    private val mDataReadyLive = MutableLiveData<Boolean>()
    val dataReady: MutableLiveData<Boolean> get() = mDataReadyLive

    private val mReplaceFlagLive = MutableLiveData<Boolean>()
    val replaceFlag: MutableLiveData<Boolean> get() = mReplaceFlagLive

    /**
     * A value of 0 means timing has not started; startProcessTime only records a start time while
     * the value is still 0, and endProcessTime does nothing while it is 0.
     */
    private val mProcessStartTime = MutableLiveData<Long>(0)
    private val mLoadingLive = MutableLiveData<Boolean>()
    val loading: MutableLiveData<Boolean> get() = mLoadingLive

    private val mOperateContainerEnabledLive = MutableLiveData<Boolean>()
    val operateContainerEnabled: MutableLiveData<Boolean> get() = mOperateContainerEnabledLive

    private val mToolContainerEnabledLive = MutableLiveData<Boolean>()
    val toolContainerEnabled: MutableLiveData<Boolean> get() = mToolContainerEnabledLive

    fun setOperateContainerEnabled(enabled: Boolean) {
        mOperateContainerEnabledLive.postValue(enabled)
    }

    fun setToolContainerEnabled(enabled: Boolean) {
        mToolContainerEnabledLive.postValue(enabled)
    }

    private val mImportStatusLive =
        MutableLiveData<ImportStatus>()
    val importStatus: MutableLiveData<ImportStatus> get() = mImportStatusLive

    /**
     * Each import or replace posts one of these. count is how many pictures were added, addPos is
     * the value returned by the last insertDocumentAfter call, startIndex is the computed
     * itemCount, and invalidate and isReplace tell the observer what kind of update it is.
     */
    data class ImportStatus(
        val loading: Boolean,
        val count: Int,
        val addPos: Int = -1,
        val startIndex: Int = -1,
        val invalidate: Boolean = true,
        val isReplace: Boolean = false,
        val isPaperRestore: Boolean = false,
    )

    fun endProcessTime() {
        val timestamp = (mProcessStartTime.value ?: 0L)
        if (timestamp == 0L) return

        /**
         * Elapsed milliseconds are divided by 1000 with integer division, so the time is in whole
         * seconds, rounded down. For example, a start at 5000 and a current reading of 12500 give
         * 7.
         */
        val processTime = (SystemClock.elapsedRealtime() - timestamp) / 1000
        DocScannerLog.debug(TAG, "endProcessTime, $processTime")
        ValvoNoBridge.docProcessTime(processTime.toString())
    }

    /**
     * A null index is ignored, so the current selection stays as it is.
     */
    fun setSelectedIndex(index: Int?) {
        index?.let {
            mSelectedIndexLive.postValue(it)
        }
    }

    fun setReplaceFlag(flag: Boolean) {
        mReplaceFlagLive.postValue(flag)
    }

    fun setDataReady(ready: Boolean) {
        mDataReadyLive.postValue(ready)
    }

    /**
     * In both branches loading is set to true only after the edit files have been initialised. The
     * non-empty branch first clears the file and algorithm caches and posts false, so observers
     * can show progress while the list is rebuilt.
     */
    fun initEditPicListData(editPicList: ArrayList<String>, exportPdf: Boolean) {
        viewModelScope.launch {
            // An empty list rebuilds the edit files from the data the manager already holds,
            // without clearing any cache.
            if (editPicList.isEmpty()) {
                extractionEditDataManager.initEditFiles(false)
                mLoadingLive.postValue(true)
            } else {
                // 清空相关缓存
                DocumentFileCacheManager.getInstance().clearAllCache()
                DocumentEditAlgorithmManager.getInstance().clearAlgorithmFile()

                mLoadingLive.postValue(false)

                extractionEditDataManager.initEditFilesFromPicList(editPicList, exportPdf)

                mLoadingLive.postValue(true)
            }
        }
    }

    /**
     * Posts nothing if no status was ever set. Otherwise it posts an idle status with invalidate
     * false, so observers can clear their state without a redraw.
     */
    fun resetImportStatus() {
        if (importStatus.value != null) {
            importStatus.postValue(ImportStatus(false, 0, invalidate = false))
        }
    }

    fun startImportImages(photoUris: List<Uri>, index: Int?, crop: Boolean) {
        // The loading status is posted before the background work starts, so the UI reacts at
        // once.
        mImportStatusLive.postValue(ImportStatus(true, 0, 0, 0))

        viewModelScope.launch(Dispatchers.IO) {
            DocScannerLog.debug(TAG, "notifyAddedItems index $index crop $crop")
            val userFileDir = File(appContext.filesDir, "image_to_doc/")
            // The folder is deleted and created again, so each import starts with an empty
            // image_to_doc directory.
            FilesUtils2.deleteFile(userFileDir)
            if (!userFileDir.exists()) {
                userFileDir.mkdirs()
            }

            var addPos = 0
            // Works out startIndex for the status. For a list of 5 pages, index 5 gives 5, index 2
            // gives 3, and a null index gives 5.
            val itemCount = if (index != null) {
                val size = extractionEditDataManager.getEditFileDataList().size
                if (index == size) {
                    index
                } else {
                    index + 1
                }
            } else {
                extractionEditDataManager.getEditFileDataList().size
            }

            // Each entry pairs a picture's position in photoUris with its processed info. Skipped
            // pictures leave gaps, so positions are not always consecutive.
            val dataList = ArrayList<Pair<Int, DocumentInfo>>()
            photoUris.asSequence().forEachIndexed { i, srcBitmap ->
                DocScannerLog.debug(TAG, "notifyAddedItem, srcBitmap uri: $srcBitmap")
                // A failure to open the stream is logged and treated like a null stream, so that
                // picture is skipped and the loop goes on.
                val input = try {
                    appContext.contentResolver?.openInputStream(srcBitmap)
                } catch (t: Throwable) {
                    DocScannerLog.error(TAG, "openInputStream srcBitmap uri error: ${t.message}")
                    null
                }
                if (input == null) {
                    DocScannerLog.error(TAG, "input is null!")
                } else {
                    // A random UUID name keeps the copies from colliding within one batch.
                    val destFile = File(userFileDir, "${UUID.randomUUID()}.jpg")
                    val output = withContext(Dispatchers.IO) {
                        FileOutputStream(destFile)
                    }
                    FilesUtils2.copyStream(input, output)
                    input.close()

                    // Passing !crop asks for the edit info to be built without cropping when crop
                    // is false.
                    val documentEditData = DocumentEditDataManager.getInstance()
                        .initEditInfoFromPic(destFile.path, !crop)
                    if (documentEditData != null) {
                        val docInfo = extractionEditDataManager
                            .processDocInfo(documentEditData)
                        if (docInfo == null) {
                            DocScannerLog.error(TAG, "document info is null!")
                        } else {
                            dataList.add(Pair(i, docInfo))
                        }
                    } else {
                        // Skips this picture; the rest of the batch is still imported.
                        DocScannerLog.error(TAG, "document edit data is null!")
                    }
                }
            }

            // All insertions run only after every picture has been copied and processed.
            // initEditFiles then runs once for the whole batch.
            withContext(Dispatchers.IO) {
                for (data in dataList) {
                    // addPos keeps only the result of the last insertion. If nothing was imported,
                    // it stays 0.
                    addPos = extractionEditDataManager
                        .insertDocumentAfter(data.second, index, data.first)
                }
                extractionEditDataManager.initEditFiles(false)
            }

            // count is the number of pictures that were actually processed, which can be less than
            // photoUris.size.
            mImportStatusLive.postValue(ImportStatus(false, dataList.size, addPos, itemCount))
        }
    }

    /**
     * The check reads the current value while postValue applies its change later on the main
     * thread.
     */
    fun startProcessTime() {
        if (mProcessStartTime.value == 0L) {
            DocScannerLog.debug(TAG, "startProcessTime, ${mProcessStartTime.value}")
            mProcessStartTime.postValue(SystemClock.elapsedRealtime())
        }
    }

    /**
     * cacheArray must have at least three entries: index 0 is decoded as the re-segmented image,
     * index 1 as the original and index 2 as the small image.
     */
    fun startReplaceImage(cacheArray: Array<String>, sourceArray: IntArray, index: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            val reSegmentBitmap = BitmapDecoder.get(cacheArray[0])
            val oriBitmap = BitmapDecoder.get(cacheArray[1])
            val smallBitmap = BitmapDecoder.get(cacheArray[2])

            // If any of the three images fails to decode, the method posts a status with a count
            // of 0 and leaves the page unchanged.
            if (reSegmentBitmap == null || oriBitmap == null || smallBitmap == null) {
                mImportStatusLive.postValue(ImportStatus(false, 0))
                return@launch
            }

            val resultData = DetectDocumentData(
                reSegmentBitmap,
                oriBitmap,
                smallBitmap,
                sourceArray,
            )

            val docInfo = extractionEditDataManager.processDocInfo(resultData)
            if (docInfo == null) {
                DocScannerLog.error(TAG, "document info is null!")
                mImportStatusLive.postValue(ImportStatus(false, 0))
                return@launch
            }

            // The selected item's info is updated in place as well as stored through
            // addOrUpdateDocument, so the object the screen already holds shows the new image.
            val curData = extractionEditDataManager.getSelectedItem()?.second
            curData?.documentInfo = docInfo

            extractionEditDataManager.addOrUpdateDocument(docInfo, index)
            extractionEditDataManager.initEditFiles(false)

            // A count of 1 with isReplace set tells observers that one page changed, not that
            // pages were inserted.
            mImportStatusLive.postValue(ImportStatus(false, 1, isReplace = true))
        }
    }

    /**
     * 原单页替换图片。
     * 只替换自己，不同步替换后面的页。
     */
    fun startReplaceImageFromGallery(photoUri: Uri, index: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            DocScannerLog.debug(TAG, "startReplaceImageFromGallery uri=$photoUri index=$index")

            // The bitmap is loaded on the IO dispatcher, and a failure ends the call with a status
            // count of 0.
            val detectBitmap = ImageUtils.loadBitmapFromUri(appContext, photoUri)
            if (detectBitmap == null) {
                DocScannerLog.error(TAG, "detectBitmap is null!")
                mImportStatusLive.postValue(ImportStatus(false, 0))
                return@launch
            }

            val rectificationHelper = DocRectificationHelper()
            // The rectification helper builds the detection data straight from the loaded bitmap,
            // in place of the cached images that startReplaceImage uses.
            val documentData = rectificationHelper.createDetectData(detectBitmap)

            if (documentData == null) {
                DocScannerLog.error(TAG, "documentData is null!")
                mImportStatusLive.postValue(ImportStatus(false, 0))
                return@launch
            }

            val docInfo = extractionEditDataManager.processDocInfo(documentData)
            if (docInfo == null) {
                DocScannerLog.error(TAG, "document info is null!")
                mImportStatusLive.postValue(ImportStatus(false, 0))
                return@launch
            }

            // From here on, the steps are the same as in startReplaceImage: the selected item is
            // updated, the page at index is stored and the edit files are rebuilt.
            val curData = extractionEditDataManager.getSelectedItem()?.second
            curData?.documentInfo = docInfo

            extractionEditDataManager.addOrUpdateDocument(docInfo, index)
            extractionEditDataManager.initEditFiles(false)

            mImportStatusLive.postValue(ImportStatus(false, 1, isReplace = true))
        }
    }

}
