/*
 * Holds the panel screen's state as LiveData: a preview bitmap, the detected subject list, an icon
 * list and the selected subject. requestDetectBitmap loads the preview from DetectTemp, and
 * loadFromDiskCache parses a cached JSON result into SubjectInfo entries; both run on WorkExecutor
 * and publish with postValue. loadPanelIconList then crops each subject's bitmaps from the
 * preview, so it needs both values set first, or it publishes the list without new crops.
 * addCropSubject adds one hand-cropped subject, which replaces the previous one, and selects it
 * after a short delay.
 */
package com.oplus.scanner.ui.panel

import android.graphics.Bitmap
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.util.Size

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.oplus.scanner.common.base.datas.SubjectInfo
import com.oplus.scanner.common.base.types.SubjectType
import com.oplus.scanner.common.core.cache.DiskCacheManager
import com.oplus.scanner.common.core.others.DetectTemp
import com.oplus.scanner.common.utils.AppLog
import com.oplus.scanner.common.utils.BitmapUtils
import com.oplus.scanner.common.utils.RectUtils
import com.oplus.scanner.common.utils.ThreadUtils
import com.oplus.scanner.common.utils.TimeLogger
import com.oplus.scanner.common.utils.WorkExecutor

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch

import org.json.JSONArray

import kotlin.math.max
import kotlin.math.min

class PanelViewModel : ViewModel() {

    /**
     * loadPanelIconList re-crops any subject carrying this index on every run, even when its
     * bitmaps are already set.
     */
    companion object {
        // Index given to a subject cropped by hand
        private const val BUTT_SUBJECT_INDEX = 99
    }

    /**
     * All four holders are written with postValue from other threads, so reading value right after
     * a post can still return the old value.
     */
    private val previewBitmapData: MutableLiveData<Bitmap> = MutableLiveData()

    private val subjectListData: MutableLiveData<ArrayList<SubjectInfo>> = MutableLiveData()

    private val selectedSubjectData: MutableLiveData<SubjectInfo> = MutableLiveData()

    private val iconListData: MutableLiveData<ArrayList<SubjectInfo>> = MutableLiveData()

    /**
     * Holds the subject last added by addSubject; it is removed from the list before the next one
     * is added, so repeated crops replace each other.
     */
    private var currentSubject : SubjectInfo? = null

    var selectedIndex: Int? = null

    val previewBitmap: LiveData<Bitmap>
        get() = previewBitmapData


    val hasSelectedSubject: Boolean
        get() = selectedSubjectData.value != null

    val subjectList: LiveData<ArrayList<SubjectInfo>>
        get() = subjectListData

    /**
     * This is the same list instance that addSubject changes in place.
     */
    val currentSubjectList : ArrayList<SubjectInfo>?
        get() = subjectListData.value

    val iconList: LiveData<ArrayList<SubjectInfo>>
        get() = iconListData

    val selectedSubject: LiveData<SubjectInfo>
        get() = selectedSubjectData

    /**
     * Expects a JSON array of subject objects; a null string or an empty array yields an empty
     * list. A missing or mistyped key makes the JSON getters throw, and nothing here catches it.
     */
    private fun parseSubjectList(resultJson: String?): ArrayList<SubjectInfo> {
        val subjectList = ArrayList<SubjectInfo>()
        if (resultJson == null) {
            return subjectList
        }
        val resultNode = JSONArray(resultJson)
        if (resultNode.length() == 0) {
            return subjectList
        }
        val subjectCount: Int = resultNode.length()
        for (i in 0 until subjectCount) {
            val subjectNode = resultNode.getJSONObject(i)
            val subjectRectNode = subjectNode.getJSONObject("subjectRect")
            val subjectDetectBitmapSizeNode = subjectNode.getJSONObject("detectBitmapSize")

            val width = subjectNode.getInt("imageWidth")
            val height = subjectNode.getInt("imageHeight")
            // Clamps the rectangle to the image: left -3.7 becomes -3 through truncation and then
            // 0; right 1085.2 with width 1080 becomes 1080.
            val left = max(subjectRectNode.getDouble("left").toInt(), 0)
            val top = max(subjectRectNode.getDouble("top").toInt(), 0)
            val right = min(subjectRectNode.getDouble("right").toInt(), width)
            val bottom = min(subjectRectNode.getDouble("bottom").toInt(), height)

            val rect = Rect(left, top, right, bottom)
            val index = subjectNode.getInt("subjectIndex")
            val typeName = subjectNode.getString("subjectType")
            // Matching is case-sensitive, so "Face" maps to Other because only "FACE" is listed;
            // any unlisted name also maps to Other.
            val type = when (typeName) {
                "QrCode" -> SubjectType.QrCode
                "TaoBaoCode" -> SubjectType.TaoBaoCode
                "DouYinCode" -> SubjectType.DouYinCode
                "WeChatCode" -> SubjectType.WeChatCode
                "Car" -> SubjectType.Car
                "FACE" -> SubjectType.FACE
                "FOOD" -> SubjectType.FOOD
                "Animal2Plant" -> SubjectType.Animal2Plant
                "BarCode" -> SubjectType.BarCode
                "Product" -> SubjectType.Product
                "AliPayCode" -> SubjectType.AliPayCode
                "Custom" -> SubjectType.Custom
                else ->  SubjectType.Other
            }
            val detectType = subjectNode.getInt("objectType")
            // Built from the integer Rect, so the fractional parts of the JSON coordinates are
            // dropped.
            val subjectRectF = RectF(rect)
            val subjectWeight = subjectNode.getDouble("subjectWeight")
            val detectBitmapSize = Size(
                subjectDetectBitmapSizeNode.getDouble("width").toInt(),
                subjectDetectBitmapSizeNode.getDouble("height").toInt()
            )
            val cropPictureFlag = subjectNode.getBoolean("cropPictureFlag")
            subjectList.add(
                SubjectInfo(
                    subjectIndex = index,
                    imageWidth = width,
                    imageHeight = height,
                    subjectType = type,
                    objectType = detectType,
                    subjectRect = subjectRectF,
                    subjectWeight = subjectWeight,
                    detectBitmapSize = detectBitmapSize,
                    cropPictureFlag = cropPictureFlag
                )
            )
        }
        return subjectList
    }

    private fun saveCropDisplayFile(subjectInfo: SubjectInfo) {
        // Writes the display crop to the disk cache and stores the returned path on the subject.
        val out = DiskCacheManager.instance.putBitmap(subjectInfo.subjectCropDisplayBitmap)
        subjectInfo.subjectCropDisplayFilePath = out
    }

    /**
     * Does nothing until a list has been loaded. It changes that list in place and posts the same
     * instance to both the subject and icon holders.
     */
    private fun addSubject(subjectInfo: SubjectInfo) {
        val currentSubjects = subjectListData.value
        if (currentSubjects == null) {
            return
        }
        currentSubject?.let { currentSubjects.remove(it) }
        currentSubject = subjectInfo
        currentSubjects.add(subjectInfo)
        subjectListData.postValue(currentSubjects)
        iconListData.postValue(currentSubjects)
        // The selection is posted 50 ms later from a work thread, after the two list posts.
        ThreadUtils.postToWorkDelayed({
            selectedSubjectData.postValue(subjectInfo)
        },50)
    }

    /**
     * Returns early only when both lists are already set, so it runs once after loading and later
     * calls are skipped.
     */
    fun loadPanelIconList() {
        if (iconListData.value != null && subjectListData.value != null) {
            return
        }
        TimeLogger.startTiming("crop subject icon time", "start")
        // Runs on viewModelScope, so the cropping stops if the ViewModel is cleared.
        viewModelScope.launch(Dispatchers.Default) {
            val bitmap = previewBitmap.value
            val handle: MutableList<Deferred<Unit>> = ArrayList()
            if (bitmap != null) {
                subjectList.value?.forEach {
                    // The float edges are truncated, so 10.9 becomes 10.
                    val cropRect =
                        Rect(
                            it.subjectRect.left.toInt(),
                            it.subjectRect.top.toInt(),
                            it.subjectRect.right.toInt(),
                            it.subjectRect.bottom.toInt()
                        )
                    // Crops only missing bitmaps; a hand-cropped subject is always cropped again.
                    if (it.subjectCropBitmap == null || it.subjectIndex == BUTT_SUBJECT_INDEX) {
                        handle.add(async { it.subjectCropBitmap = BitmapUtils.cropBitmap(bitmap, cropRect, false) })
                    }
                    if (it.subjectCropDisplayBitmap == null || it.subjectIndex == BUTT_SUBJECT_INDEX) {
                        // The third argument set to true produces the display variant, which is
                        // then saved to the disk cache. Each crop runs as its own concurrent async
                        // task.
                        handle.add (async { it.subjectCropDisplayBitmap = BitmapUtils.cropBitmap(bitmap, cropRect, true)
                        saveCropDisplayFile(it)})
                    }
                }
            }
            // Returns at once when no tasks were added; a failure in any task is rethrown here.
            handle.awaitAll()
            // Posts the same list instance again, with the crop bitmaps now filled in on its
            // elements.
            iconListData.postValue(subjectList.value)
            TimeLogger.logElapsed("crop subject icon time", "end")
        }
    }

    /**
     * Skips loading if a list is already present. A missing cache entry gives a null string, so an
     * empty list is posted.
     */
    fun loadFromDiskCache(key: String) {
        if (subjectListData.value != null) {
            return
        }
        WorkExecutor.execute {
            val resultJson = DiskCacheManager.instance.getString(key)
            val result = parseSubjectList(resultJson)
            subjectListData.postValue(result)
        }
    }

    fun selectSubjectByIndex(index: Int) {
        val currentSubjectList = subjectListData.value ?: return
        val subject = findSubjectByIndex(currentSubjectList, index)
            ?: return
        // Comparing against the current value avoids posting the same subject twice, but a
        // selection still waiting to be posted is not seen.
        if (selectedSubjectData.value != null && selectedSubjectData.value!!.subjectIndex == index) {
            return
        }
        selectedSubjectData.postValue(subject)
    }

    /**
     * Runs entirely on the caller's thread, including both crops and the disk write. The rect is
     * read as pixel coordinates of bitmap, and an empty rect (left >= right or top >= bottom) is
     * ignored.
     */
    fun addCropSubject(bitmap: Bitmap, cropRect: RectF) {
        AppLog.logDebug("PanelViewModel", "cropRect = $cropRect")
        if (cropRect.isEmpty) {
            return
        }
        val rect =
                Rect(
                    cropRect.left.toInt(),
                    cropRect.top.toInt(),
                    cropRect.right.toInt(),
                    cropRect.bottom.toInt()
                )
        val subjectRectF = RectF(rect)
        // The weight comes from calculateCropRatio over the rect corners and the bitmap size, the
        // detect size is the full bitmap size, and the object type is 0.
        val subjectInfo = SubjectInfo(
            BUTT_SUBJECT_INDEX,
            bitmap.width,
            bitmap.height,
            SubjectType.Crop,
            0,
            subjectRectF,
            RectUtils.calculateCropRatio(
                PointF(subjectRectF.left, subjectRectF.top),
                PointF(subjectRectF.right, subjectRectF.bottom),
                bitmap.width,
                bitmap.height
            ),
            Size(bitmap.width, bitmap.height),
            true
        )
        subjectInfo.subjectCropBitmap = BitmapUtils.cropBitmap(bitmap, rect, false)
        subjectInfo.subjectCropDisplayBitmap = BitmapUtils.cropBitmap(bitmap, rect, true)
        saveCropDisplayFile(subjectInfo)
        addSubject(subjectInfo)
    }

    /**
     * Linear scan that returns the first match by subjectIndex, or null.
     */
    fun findSubjectByIndex(list: List<SubjectInfo>, index: Int): SubjectInfo? {
        AppLog.logDebug("PanelViewModel", "select index = $index")
        for (subjectInfo in list) {
            if (subjectInfo.subjectIndex == index) {
                return subjectInfo
            }
        }
        return null
    }

    /**
     * Does nothing if a preview is already set; if loadTempBitmap returns null, nothing is posted
     * and the preview stays unset.
     */
    fun requestDetectBitmap() {
        if (previewBitmap.value != null) {
            return
        }
        WorkExecutor.execute {
            val bitmap = DetectTemp.loadTempBitmap()
            if (bitmap != null) {
                previewBitmapData.postValue(bitmap)
            }
        }
    }
}
