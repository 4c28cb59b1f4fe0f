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
) : Serializable
