package com.oplus.scanner.ui.text.formula

import android.graphics.RectF

import java.io.Serializable

/**
 * rectF is in bitmap pixels when passed to setFormulaList; the view keeps scaled copies with the
 * same weight and formula.
 */
data class FormulaData(val rectF: RectF, val weight: Float, val formula: String) : Serializable
