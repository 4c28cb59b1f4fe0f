/*
 * Shared flow for the panel bridges. A subclass filters raw recognition results; this class caps,
 * orders and re-positions them, caches the whole list as JSON on disk, then opens the subclass
 * panel and finishes the host. onScanResult is the entry point. Saving runs on WorkExecutor and
 * the launch is posted back to the main thread. The context must be an Activity, because both the
 * failure path and the success path cast it.
 */
package com.oplus.scanner.other.bridge

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.graphics.RectF
import android.util.Size
import com.alibaba.fastjson.JSON
import com.oplus.scanner.common.base.datas.SubjectInfo
import com.oplus.scanner.common.base.types.SubjectType
import com.oplus.scanner.common.core.cache.DiskCacheManager
import com.oplus.scanner.common.core.others.DetectTemp
import com.oplus.scanner.common.utils.HashUtils
import com.oplus.scanner.common.utils.ThreadUtils
import com.oplus.scanner.common.utils.WorkExecutor
import java.util.Comparator
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.min

internal abstract class SubjectBridge(private val context: Context, private val cropRect: Rect?) {

    /**
     * 识别-结果
     */
    private val subjects = CopyOnWriteArrayList<SubjectInfo>()

    abstract fun filterSubject(subjectInfo: SubjectInfo): SubjectInfo?

    abstract fun launchPanel(context: Context, key: String, selectId: Int)

    fun onScanResult(result: List<SubjectInfo>, width: Int, height: Int) {
        subjects.clear()
        for (subjectInfo in result) {
            val filterSubjectInfo = filterSubject(subjectInfo)
            // Keeps the first five subjects that pass the filter, in input order; later ones are
            // dropped even if they sit higher on screen.
            if (filterSubjectInfo != null && subjects.size < 5) {
                subjects.add(filterSubjectInfo)
            }
        }
        if (subjects.size > 1) {
            // Sorts by rect top, ascending, so subjects[0] is the topmost subject that pickSubject
            // falls back to.
            subjects.sortWith(TopComparator())
        }
        // ⚠️️️️ 矫正识别结果坐标,用于获取底图
        for (subjectInfo in subjects) {
            // Shifts the rect from crop coordinates to full-image coordinates, e.g. left 10 inside
            // a crop starting at x 200 becomes 210.
            if (subjectInfo.cropPictureFlag && subjectInfo.subjectType != SubjectType.Custom
                && cropRect != null
            ) {
                subjectInfo.imageWidth = width
                subjectInfo.imageHeight = height
                subjectInfo.subjectRect.offset(cropRect.left.toFloat(), cropRect.top.toFloat())
            }
        }
        // ✅ _开始异步流程
        if (subjects.isEmpty() && createFullScreenSubject()?.let { subjects.add(it) } == null) {
            ThreadUtils.postToMain { (context as Activity).finishAndRemoveTask() }
            return
        }
        saveResultsAsync(pickSubject())
    }

    /**
     * Returns the topmost subject whose rect centre lies inside the crop rectangle, otherwise the
     * topmost subject overall.
     */
    private fun pickSubject(): SubjectInfo {
        // 1.优先拿选区的
        if (cropRect != null) {
            for (subjectInfo in subjects) {
                if (cropRect.contains(
                        subjectInfo.subjectRect.centerX().toInt(),
                        subjectInfo.subjectRect.centerY().toInt()
                    )
                ) {
                    return subjectInfo
                }
            }
        }
        // 2.拿全屏的
        if (subjects.isEmpty()) {
            // onScanResult has already added the full-screen subject, or finished when no temp
            // bitmap exists, so the list is not empty here.
            subjects.add(createFullScreenSubject()!!)
        }
        return subjects[0]
    }

    /**
     * 失败也会走到这里
     */
    private fun saveResultsAsync(info: SubjectInfo) {
        if (!subjects.contains(info)) return
        WorkExecutor.execute { saveToDiskCache(this, info) }
    }

    private fun createFullScreenSubject(): SubjectInfo? {
        val lastScreenBmp = DetectTemp.loadTempBitmap() ?: return null
        // Halves the shorter side with integer division, negates it and scales it by 0.8; the
        // negative inset grows the empty centre rect, e.g. 1080x2400 gives -432 and the square
        // from (108,768) to (972,1632).
        val offset = -min(lastScreenBmp.width, lastScreenBmp.height).div(2) * 0.8
        val subjectRect =
            Rect(lastScreenBmp.width / 2, lastScreenBmp.height / 2, lastScreenBmp.width / 2, lastScreenBmp.height / 2)
        subjectRect.inset(offset.toInt(), offset.toInt())
        return SubjectInfo(
            50, lastScreenBmp.width, lastScreenBmp.height,
            SubjectType.Other, 0, RectF(subjectRect), 1.0, Size(lastScreenBmp.width, lastScreenBmp.height)
        )
    }

    internal class TopComparator : Comparator<SubjectInfo> {
        override fun compare(o1: SubjectInfo, o2: SubjectInfo): Int {
            return compareValues(o1.subjectRect.top, o2.subjectRect.top)
        }
    }

    companion object {
        /**
         * Serialises the whole kept list, not just the picked subject; the hash of that JSON is
         * the disk key that the panel receives.
         */
        private fun saveToDiskCache(bridge: SubjectBridge, subjectInfo: SubjectInfo) {
            val strOfSubject = JSON.toJSON(bridge.subjects).toString()
            val key = HashUtils.hash(strOfSubject)
            DiskCacheManager.instanceLazy().putString(key, strOfSubject)

            // ✅ 切换到主线程 启动Panel
            ThreadUtils.postToMain { launchPanelAndFinish(bridge, key, subjectInfo) }
        }

        private fun launchPanelAndFinish(bridge: SubjectBridge, key: String, subjectInfo: SubjectInfo) {
            // 1.启动UI
            bridge.launchPanel(bridge.context, key, subjectInfo.subjectIndex)
            // 2.关闭自己
            val activity: Activity = bridge.context as Activity
            activity.finishAndRemoveTask()
        }
    }

}
