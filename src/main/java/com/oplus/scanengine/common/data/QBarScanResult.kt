/*
 * Carries one raw decoder result: the trimmed text, its barcode format, the bounding rect, a score
 * and optional image and byte data, plus camera, state and count fields set later. Each
 * constructor fills a different subset of these. The three lateinit fields throw if read before
 * they are assigned, which is why toString checks them.
 */
package com.oplus.scanengine.common.data

import android.graphics.Bitmap
import android.graphics.Rect

open class QBarScanResult {
    lateinit var mShowResult: String //解码显示的结果
    lateinit var mScanType: BarcodeFormat //解码类型
    lateinit var mRect: Rect //解码框
    var decodeImg: Bitmap? = null //解码图
    var byteArrayEntity: ByteArrayEntity? = null
    var width = 0

    var height = 0
    /**
     * Stays 0 unless a score-taking constructor or setScore supplies one.
     */
    var mScore = 0f //解码得分

    /**
     * 是否是来自相机
     */
    var isFromCamera = false

    /**
     * 当前状态
     */
    var currentState = Pair(0, false)

    /**
     * 当前微信的路由类型
     */
    var wxRouteType = 1

    /**
     * 二维码的个数
     */
    var codeCount = 1

    var mMaxZoomValue = 0


    /**
     * Assigns no lateinit field, so mShowResult, mScanType and mRect must all be set before use.
     */
    constructor()

    /**
     * Error form: empty text and an all-zero rect, so every lateinit field is set.
     */
    constructor(error: BarcodeFormat) {
        this.mShowResult = ""
        this.mScanType = error
        this.mRect = Rect(0, 0, 0, 0)
    }

    /**
     * Leaves mRect unset, so setRect must run before anything reads it. Every constructor that
     * takes text trims it.
     */
    constructor(text: String, barcodeFormat: BarcodeFormat) {
        this.mShowResult = text.trim()
        this.mScanType = barcodeFormat
    }

    constructor(text: String, barcodeFormat: BarcodeFormat, rect: Rect) {
        this.mShowResult = text.trim()
        this.mScanType = barcodeFormat
        this.mRect = rect
    }

    constructor(mDecodeBitmap: Bitmap?, text: String, barcodeFormat: BarcodeFormat, rect: Rect) {
        decodeImg = mDecodeBitmap
        this.mShowResult = text.trim()
        this.mScanType = barcodeFormat
        this.mRect = rect
    }

    constructor(text: String, barcodeFormat: BarcodeFormat, score: Float, rect: Rect) {
        this.mShowResult = text.trim()
        this.mScanType = barcodeFormat
        mScore = score
        this.mRect = rect
    }

    constructor(mDecodeBitmap: Bitmap?, text: String, barcodeFormat: BarcodeFormat) {
        decodeImg = mDecodeBitmap
        this.mShowResult = text.trim()
        this.mScanType = barcodeFormat
    }

    constructor(
        mDecodeBitmap: Bitmap?,
        mYuv420nv21: ByteArrayEntity?,
        text: String,
        barcodeFormat: BarcodeFormat,
        score: Float,
        rect: Rect
    ) {
        decodeImg = mDecodeBitmap
        byteArrayEntity = mYuv420nv21
        this.mShowResult = text.trim()
        this.mScanType = barcodeFormat
        mScore = score
        this.mRect = rect
    }

    fun setRect(rect: Rect) {
        mRect = rect
    }

    fun setScore(mScore: Float) {
        this.mScore = mScore
    }

    /**
     * Fields that are still unset are shown as null.
     */
    override fun toString(): String {
        val showResult = if (::mShowResult.isInitialized) mShowResult else null
        val scanType = if (::mScanType.isInitialized) mScanType else null
        val rect = if (::mRect.isInitialized) mRect.toShortString() else null
        return "showResult: $showResult, scanType: $scanType, rect: $rect, decodeImg: $decodeImg}"
    }
}
