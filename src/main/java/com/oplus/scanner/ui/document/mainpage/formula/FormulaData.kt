package com.oplus.scanner.ui.document.mainpage.formula

import android.graphics.RectF
import java.io.Serializable

/**
 * Title: FormulaData
 * Description:
 * 公式识别数据类
 */
data class FormulaData(val rectF: RectF, val weight: Float, val formula: String) : Serializable
