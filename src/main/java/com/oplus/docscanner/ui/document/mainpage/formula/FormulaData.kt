package com.oplus.docscanner.ui.document.mainpage.formula

import android.graphics.RectF
import java.io.Serializable

/**
 * One detected formula, holding its area, weight and LaTeX text.
 */
data class FormulaData(
    // 公式坐标
    val rectF: RectF,
    // 公式权重
    val weight: Float,
    // 公式latex值
    val formula: String
) : Serializable {
    // RectF is not Serializable, so an instance is written as the rectangle's edges, the weight and
    // the formula, and read back into a new RectF.
    private fun writeReplace(): Any =
        SerialForm(floatArrayOf(rectF.left, rectF.top, rectF.right, rectF.bottom), weight, formula)

    private class SerialForm(val edges: FloatArray, val weight: Float, val formula: String) : Serializable {
        private fun readResolve(): Any = FormulaData(RectF(edges[0], edges[1], edges[2], edges[3]), weight, formula)
    }
}
