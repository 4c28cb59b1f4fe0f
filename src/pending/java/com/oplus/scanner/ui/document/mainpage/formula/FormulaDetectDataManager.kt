/*
 * Holds one process-wide set of formula-recognition state: the FormulaData list, the original and
 * processed bitmaps, and the crop rectangle. Callers read and write these fields directly. release
 * recycles both bitmaps and resets everything, so no bitmap taken from here may be used after that
 * call.
 */
package com.oplus.scanner.ui.document.mainpage.formula

import android.graphics.Bitmap
import com.oplus.scanner.common.utils.LogUtils2

/**
 * Title: FormulaDetectDataManager
 * Description:
 * 数学公式识别数据处理单例类
 */
class FormulaDetectDataManager private constructor() {

    /**
     * 存放识别返回的公式数据
     */
    val formulaDataList = mutableListOf<FormulaData>()
    var originalBitmap: Bitmap? = null
    var processedBitmap: Bitmap? = null
    var defaultRect: IntArray? = null


    /**
     * 获取公式数量
     */
    fun getFormulaCount(): Int {
        return formulaDataList.size
    }

    /**
     * 添加到公式数据列表指定位置
     */
    fun addData(i: Int, data: FormulaData) {
        LogUtils2.logDebug(TAG, "addData")
        // The index must lie in 0..size, or add throws IndexOutOfBoundsException. For example,
        // with 3 items, i = 3 appends at the end.
        formulaDataList.add(i, data)
    }

    /**
     * 清空数据列表
     */
    fun clearFormulaDataList() {
        LogUtils2.logDebug(TAG, "clearFormulaDataList")
        formulaDataList.clear()
    }

    /**
     * 清空数据
     */
    fun release() {
        LogUtils2.logDebug(TAG, "destroyActivity")
        defaultRect = null
        // Each bitmap is recycled to free its pixel memory and then set to null, so the stale
        // reference is dropped.
        originalBitmap?.recycle()
        originalBitmap = null
        processedBitmap?.recycle()
        processedBitmap = null
        formulaDataList.clear()
    }

    companion object {
        private const val TAG = "FormulaDetectDataManager"

        /**
         * 单例构造
         */
        val instance by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            // SYNCHRONIZED lazy creates exactly one instance, even when it is first accessed from
            // several threads.
            FormulaDetectDataManager()
        }
    }
}
