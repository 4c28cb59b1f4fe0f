/*
 * Shows a scan animation over an image and darkens everything outside a centred rectangle.
 * preLoadingScanAnim passes the bitmap to the animator and detaches the overlay children.
 * startScanAnim re-adds them, stores the rectangle and makes them visible once the enter animation
 * calls back. stopScanAnim and window detachment hide and remove them again. The mask is not a
 * child view: dispatchDraw paints it after the children, using scanRect and maskColor.
 */
package com.oplus.supertext.core.view.scan

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.view.Gravity
import android.widget.FrameLayout
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 扫描效果布局
 */
class ScanLayout(context: Context) : FrameLayout(context) {

    private val maskLayout: FrameLayout = FrameLayout(context)
    private val scanAnimView: ScanAnimView = ScanAnimView(context)
    /**
     * Opaque black until preLoadingScanAnim or startScanAnim supplies the background colour.
     */
    private var maskColor: Int = 0xFF000000.toInt()

    private var scanRect: Rect? = null

    private fun addMaskLayout() {
        maskLayout.alpha = 0f
        val layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        this.addView(maskLayout, layoutParams)
    }

    private fun addScanAnimView() {
        val layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        layoutParams.gravity = Gravity.CENTER
        scanAnimView.alpha = 0f
        this.addView(scanAnimView, layoutParams)
    }

    /**
     * Only the size is used, because dispatchDraw recentres it. For example, a 1000x500 bitmap at
     * scale 0.8 gives 800x400.
     */
    private fun createScanRect(bitmap: Bitmap, displayScale: Float): Rect {
        return Rect().apply {
            top = 0
            left = 0
            right = (bitmap.width * displayScale).toInt()
            bottom = (bitmap.height * displayScale).toInt()
        }
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        val scanRect = this.scanRect ?: return
        // More than one child means the overlay views are attached. Once stopScanAnim removes
        // them, the mask is skipped even though scanRect is kept, unless other children were
        // added.
        if (childCount > 1) {
            // Centres the hole. For example, in a 1080x2000 view an 800x600 rect spans 140,700 to
            // 940,1300.
            val scanRectLeft = (width / 2) - (scanRect.width() / 2)
            val scanRectTop = (height / 2) - (scanRect.height() / 2)
            val scanRectRight = scanRectLeft + scanRect.width()
            val scanRectBottom = scanRectTop + scanRect.height()
            val paint = Paint()
            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OUT)
            // The offscreen layer confines SRC_OUT to the mask colour. The rectangle is cleared
            // from the mask alone, so the children drawn earlier show through the hole instead of
            // being erased.
            canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null, Canvas.ALL_SAVE_FLAG)
            canvas.drawColor(maskColor)
            canvas.drawRect(Rect(scanRectLeft, scanRectTop, scanRectRight, scanRectBottom), paint)
            canvas.restore()
        }
    }

    /**
     * 预加载扫描动画资源
     *
     * @param bitmap    需要识别的图片的bitmap
     * @param width     显示视图的宽度
     * @param height    显示视图的高度
     * @param color     显示视图的背景色
     */
    fun preLoadingScanAnim(bitmap: Bitmap, width: Int, height: Int, color: Int) {
        maskColor = color
        scanAnimView.scanAnimator.loadAssets(bitmap, width, height, color)
        // Removal is posted to the main thread, so the children are detached there whichever
        // thread calls this.
        CoroutineScope(Dispatchers.Main).launch {
            if (indexOfChild(scanAnimView) != -1) {
                removeView(scanAnimView)
            }
            if (indexOfChild(maskLayout) != -1) {
                removeView(maskLayout)
            }
        }
    }

    /**
     * 重置扫描动画资源
     */
    fun resetScanAnim() {
        scanAnimView.release()
    }

    /**
     * 显示扫描动画
     *
     * @param bitmap        需要识别的图片的bitmap
     * @param displayScale  图片在视图中缩放的尺寸
     * @param width         显示视图的宽度
     * @param height        显示视图的高度
     * @param color         显示视图的背景色
     * @param onStart       显示完成后的回调
     */
    fun startScanAnim(bitmap: Bitmap, displayScale: Float, width: Int, height: Int, color: Int, onStart: () -> Unit) {
        if (indexOfChild(scanAnimView) == -1) {
            addScanAnimView()
        }
        maskColor = color
        scanRect = createScanRect(bitmap, displayScale)
        scanAnimView.setRect(scanRect!!)
        if (indexOfChild(maskLayout) == -1) {
            addMaskLayout()
        }
        // The redraw uses the new rectangle while both children are still transparent. They become
        // opaque only in the enter callback, just before onStart runs.
        invalidate()
        scanAnimView.startEnterAnim(bitmap, width, height, color) {
            scanAnimView.alpha = 1f
            maskLayout.alpha = 1f
            onStart()
        }
    }

    /**
     * 停止扫描动画
     *
     * @param afterScanEnd  扫描动画停止完成后的回调
     */
    fun stopScanAnim(afterScanEnd: (() -> Unit)?) {
        scanAnimView.stopAnim {
            // The caller's callback runs before the views are hidden and removed.
            afterScanEnd?.invoke()
            scanAnimView.alpha = 0f
            maskLayout.alpha = 0f
            removeView(scanAnimView)
            removeView(maskLayout)
            invalidate()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        scanAnimView.alpha = 0f
        maskLayout.alpha = 0f
        removeView(scanAnimView)
        removeView(maskLayout)
        resetScanAnim()
    }
}
