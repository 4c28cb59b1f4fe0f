package com.oplus.scanner.ui.document.mainpage.formula

import android.graphics.RectF
import java.io.Serializable

/**
 * Title: FormulaData
 * Description:
 * 公式识别数据类
 */
data class FormulaData(val rectF: RectF, val weight: Float, val formula: String) : Serializable {
    // RectF is not Serializable, so an instance is written as the rectangle's edges, the weight and
    // the formula, and read back into a new RectF.
    private fun writeReplace(): Any =
        SerialForm(floatArrayOf(rectF.left, rectF.top, rectF.right, rectF.bottom), weight, formula)

    private class SerialForm(val edges: FloatArray, val weight: Float, val formula: String) : Serializable {
        private fun readResolve(): Any = FormulaData(RectF(edges[0], edges[1], edges[2], edges[3]), weight, formula)
    }
}
