/*
 * Holds one decoded barcode: its trimmed text, format, bounding rectangle, optional score, source
 * bitmap and frame size. Every constructor that takes arguments sets text, format and rectangle.
 * The no-argument constructor leaves those lateinit fields unset, so reading them, toString
 * included, before assignment throws UninitializedPropertyAccessException.
 */
package com.oplus.scanengine.sdk

import android.graphics.Bitmap
import android.graphics.Rect
import com.oplus.zxing.BarcodeFormat

open class QBarScanResult {
    lateinit var mShowResult: String
    lateinit var mScanType: BarcodeFormat
    lateinit var mRect: Rect
    /**
     * Stays 0 unless a score-taking constructor or setScore supplies a value.
     */
    var mScore: Float = 0f
    var currentState: Pair<Int, Boolean> = Pair(0, false)
    var mMaxZoomValue: Int = 0
    var isFromCamera = false
    var decodeImg: Bitmap? = null
    var width: Int = 0
    var height: Int = 0


    constructor()

    constructor(decodeImg: Bitmap?, text: String, barcodeFormat: BarcodeFormat, rect: Rect) {
        this.decodeImg = decodeImg
        // Surrounding whitespace is dropped, e.g. "  abc\n" is stored as "abc"; the other
        // constructors trim the same way.
        this.mShowResult = text.trim()
        this.mScanType = barcodeFormat
        this.mRect = rect
    }

    constructor(decodeImg: Bitmap?, text: String, barcodeFormat: BarcodeFormat, score: Float, rect: Rect) {
        this.decodeImg = decodeImg
        this.mShowResult = text.trim()
        this.mScanType = barcodeFormat
        this.mScore = score
        this.mRect = rect
    }

    constructor(text: String, barcodeFormat: BarcodeFormat, rect: Rect) {
        this.mShowResult = text.trim()
        this.mScanType = barcodeFormat
        this.mRect = rect
    }

    constructor(text: String, barcodeFormat: BarcodeFormat, score: Float, rect: Rect) {
        this.mShowResult = text.trim()
        this.mScanType = barcodeFormat
        this.mScore = score
        this.mRect = rect
    }

    fun setRect(rect: Rect) {
        this.mRect = rect
    }

    fun setScore(score: Float) {
        this.mScore = score
    }

    override fun toString(): String {

        // Rect.toShortString yields the compact form "[left,top][right,bottom]", e.g.
        // "[10,20][110,120]".
        return "showResult:$mShowResult, scanType:$mScanType, rect:${mRect.toShortString()}"
    }
}
