/*
 * Holds formula recognition state in one lazily created, shared instance. The state is the source
 * and corrected bitmaps, the indices to detect, the latest result with its posted flag, and the
 * list of found formulas. The crop screen writes the bitmaps and indices, and other screens read
 * them later.
 */
package com.oplus.docscanner.ui.document.mainpage.formula

import android.graphics.Bitmap
import app.log.DocScannerLog
import com.oplus.docscanner.host.cloud.formula.FormulaConverResult

class FormulaDetectDataManager private constructor() {

    companion object {
        private const val TAG = "FormulaDetectDataManager"

        private val instance = lazy { FormulaDetectDataManager() }

        fun getInstance(): FormulaDetectDataManager {
            return instance.value
        }
    }

    // 原图
    var sourceBitmap: Bitmap? = null

    // 矫正过的图
    var resultBitmap: Bitmap? = null

    // 待检测公式的图层
    var detectedIndices: IntArray? = null

    // The newest photo's recognition result, once posted: the formula screen, which can register
    // for the result after it was posted, takes it from here.
    var detectResult: FormulaConverResult? = null
    var detectResultPosted = false

    // 已检测到的公式数据
    val formulaDataList: MutableList<FormulaData> = ArrayList()

    fun addFormulaData(index: Int, data: FormulaData) {
        DocScannerLog.debug(TAG, "addData")
        // Inserts at the given position and shifts later items. An index below zero or above the
        // size throws IndexOutOfBoundsException.
        formulaDataList.add(index, data)
    }

    fun clearFormulaDataList() {
        DocScannerLog.debug(TAG, "clearFormulaDataList")
        formulaDataList.clear()
    }

    fun release() {
        DocScannerLog.debug(TAG, "destroyActivity")
        detectedIndices = null
        // Both bitmaps are recycled before being cleared, so no other holder may use them after
        // release.
        sourceBitmap?.recycle()
        sourceBitmap = null
        resultBitmap?.recycle()
        resultBitmap = null
        formulaDataList.clear()
    }

    fun getFormulaCount(): Int {
        return formulaDataList.size
    }
}
