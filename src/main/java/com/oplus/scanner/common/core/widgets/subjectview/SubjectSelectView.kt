/*
 * Overlays tappable markers on detected subjects and hands the selected subject's crop border to a
 * RenderBorderDelegate. setSubjectList maps each subject's rect through a scale-and-translate
 * matrix into a fixed-size square stored in rectSubjectMap, and updateSubjectViews attaches a
 * looping Lottie child per croppable square in rectViewMap, while preview mode draws a static
 * label drawable instead. Touches go through a GestureDetector: a down either grabs a border
 * handle or records the tapped subject, scrolls drag the handle, and a tap reports the subject to
 * the click listener. setAlphaWithScrollScale darkens the view with a mask and fades the Lottie
 * markers as the scroll alpha rises.
 */
package com.oplus.scanner.common.core.widgets.subjectview

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.airbnb.lottie.LottieAnimationView
import com.oplus.scanner.common.base.datas.SubjectInfo
import com.oplus.scanner.common.base.types.SubjectType
import com.oplus.scanner.common.utils.AppLog
import com.oplus.scanner.common.utils.ClickGuard
import com.oplus.scanner.common.utils.setGestureExclusionRect
import drawables.DrawableIds
import res.ids.DimenIds
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.max

/**
 * Shows the selectable subjects and the virtual crop border.
 */
class SubjectSelectView : ViewGroup {

    /**
     * Callback received when the border position changes.
     */
    private var subjectCropCallback: SubjectViewCallback? = null

    /**
     * Callback when a subject icon is clicked.
     */
    private var subjectClickCallback: SubjectSelectListener? = null

    /**
     * Set by setSubjectList; when true, onDraw paints labels, onLayout skips the children and
     * onMeasure falls back to the plain ViewGroup sizing.
     */
    private var isPreviewMode: Boolean = false

    /**
     * If the virtual border function is enabled, false by default
     */
    private var isBorderEnable = false

    /**
     * Enable dragging the border function
     */
    private var isDragBorderEnable = false

    /**
     * Whether the border is being dragged
     */
    private var isDragBordering = false
    private val iconLabelLazy = lazy {
        // The non-null assertion throws if getDrawable returns null; being lazy, this only happens
        // on the first preview draw.
        getContext().getDrawable(DrawableIds.subjectIconLabel)!!
    }
    private val iconLabel: Drawable by iconLabelLazy
    private val matrix = Matrix()
    /**
     * The previous selection, recorded only when setSelectedSubject receives a different subject;
     * isCropAllowed reads it.
     */
    private var lastSubject: SubjectInfo? = null

    private var selectedSubject: SubjectInfo? = null
    private val renderBorderDelegate: RenderBorderDelegate = RenderBorderDelegate(getContext())
    private var scrollAlpha: Float = 0f
    /**
     * The current crop bounds: copied from the subject on selection, replaced on each handle drag,
     * emptied on every down event and reported to the crop callback on ACTION_UP when not empty.
     */
    private val selectedRect = RectF()
    private val subjectList = CopyOnWriteArrayList<SubjectInfo>()
    /**
     * Side length in pixels of every square hit area built in setSubjectList.
     */
    private val borderSize = getContext().resources.getDimensionPixelSize(DimenIds.subjectIconSize)
    private val scrollAlphaScale: Float
        get() {
            val alpha = scrollAlpha
            return if (alpha > 0 && alpha <= 0.85f) alpha / 0.85f else if (alpha > 0.85f) 1f else 0f
        }

    private val matrixValues = FloatArray(9)
    private val gestureDetector: GestureDetector

    /**
     * Rect compares by coordinates, so two subjects that map to the same square share one key and
     * the later one overwrites the earlier.
     */
    private val rectSubjectMap = HashMap<Rect, SubjectInfo>()
    /**
     * Holds the Lottie marker for a square, keyed by the same coordinates as rectSubjectMap.
     */
    private val rectViewMap = HashMap<Rect, View>()

    companion object {
        private const val ICON_ALPHA_RATIO = 217

        private const val LOTTIE_VIEW_FRAME_START = 50
        private const val LOTTIE_VIEW_FRAME_END = 335
        private const val LOTTIE_VIEW_FRAME_REPEAT = -1
        private const val LOTTIE_VIEW_FRAME_SPEED = 1f
        private const val LOTTIE_VIEW_FILE = "ui_subject_circle_view.json"

        private const val TAG = "SubjectSelectView"
    }

    constructor(context: Context) : super(context) {
        // A ViewGroup skips onDraw unless this is cleared, and the mask and labels are painted
        // there.
        setWillNotDraw(false)
        gestureDetector = GestureDetector(context, GestureListener())
    }

    constructor(context: Context, attr: AttributeSet) : super(context, attr) {
        setWillNotDraw(false)
        gestureDetector = GestureDetector(context, GestureListener())
    }

    private fun drawScrollMask(canvas: Canvas) {
        // draw translucent area.
        val color = ICON_ALPHA_RATIO * scrollAlphaScale
        canvas.drawColor(color.toInt().shl(24))
    }

    /**
     * Preview-mode labels: one shared drawable is moved onto each croppable square in turn,
     * skipping the selected subject.
     */
    private fun drawSubjectBorders(canvas: Canvas) {
        val iterator = rectSubjectMap.iterator()

        while (iterator.hasNext()) {
            val (item, info) = iterator.next()
            if (selectedSubject == info || !info.cropPictureFlag) {
                continue
            }

            iconLabel.bounds.set(item)
            iconLabel.draw(canvas)
        }
    }

    /**
     * Fades markers opposite to the mask: at full scale they are invisible and paused, and they
     * resume once the alpha drops below 1.
     */
    private fun updateLottieAlpha() {
        if (rectViewMap.isEmpty()) {
            return
        }

        val alpha = 1f - scrollAlphaScale
        rectViewMap.values.toList().filterIsInstance<LottieAnimationView>().forEach {
            it.alpha = alpha

            if (alpha == 0f) {
                if (it.isAnimating) {
                    it.pauseAnimation()
                }
            } else {
                if (!it.isAnimating) {
                    it.resumeAnimation()
                }
            }
        }
    }

    /**
     * Does nothing without a selection; otherwise the border flag follows the subject's
     * cropPictureFlag, overriding any value from setIsBorderEnable, and drawScrollEffect is called
     * either way with the new flag.
     */
    private fun updateSelectionBorder() {
        selectedSubject?.let {
            if (it.cropPictureFlag) {
                isBorderEnable = true
            } else {
                isBorderEnable = false
            }
            if (isBorderEnable) {
                renderBorderDelegate.setSubjectInfo(it)
            }
            renderBorderDelegate.drawScrollEffect(isBorderEnable, scrollAlpha, null)
        }
    }

    /**
     * With skipSelected true, the selected subject is treated like the others and keeps its
     * marker; otherwise its marker is cancelled and removed.
     */
    private fun updateSubjectViews(skipSelected: Boolean) {
        val alpha = scrollAlphaScale
        val iterator = rectSubjectMap.iterator()

        // 遍历所有的"主体Rect"对象，然后添加 或 移除对应的子 View
        while (iterator.hasNext()) {
            val (rect, item) = iterator.next()

            // 不可裁剪的主体、或 Crop 类型的主体，则不展示
            if (!item.cropPictureFlag || item.subjectType == SubjectType.Crop) {
                continue
            }

            // 初始添加 LottieAnimationView，然后选中后移除 LottieAnimationView
            if (selectedSubject == item && !skipSelected) {
                val view = rectViewMap[rect]
                if (view is LottieAnimationView) {
                    if (view.isAnimating) {
                        view.cancelAnimation()
                    }
                    removeView(view)
                    rectViewMap.remove(rect)
                }
                continue
            }

            // An existing marker is kept, but paused when the mask is fully opaque.
            if (rectViewMap.containsKey(rect)) {
                val view = rectViewMap[rect]
                if (alpha == 1.0f && view is LottieAnimationView) {
                    if (view.isAnimating) {
                        view.pauseAnimation()
                    }
                }
                continue
            }

            // Alpha is captured when the view is built, so a marker created at full scale does not
            // start when its composition loads; updateLottieAlpha resumes it later once the alpha
            // drops.
            val lottieAnimationView = LottieAnimationView(context).apply {
                layoutParams = LayoutParams(rect.width(), rect.height())
                setAnimation(LOTTIE_VIEW_FILE)
                setMinFrame(LOTTIE_VIEW_FRAME_START)
                setMaxFrame(LOTTIE_VIEW_FRAME_END)
                repeatCount = LOTTIE_VIEW_FRAME_REPEAT
                speed = LOTTIE_VIEW_FRAME_SPEED
                isForceDarkAllowed = false
                // Here this is the LottieAnimationView, which is not a ViewGroup, so addView
                // resolves to this SubjectSelectView and adds the marker as its child.
                addView(this)
                addLottieOnCompositionLoadedListener {
                    if (alpha == 1.0f) {
                        return@addLottieOnCompositionLoadedListener
                    }

                    playAnimation()
                }
            }
            rectViewMap[rect] = lottieAnimationView
        }

        updateLottieAlpha()
        // Needed so onMeasure and onLayout place the newly added markers on their squares.
        requestLayout()
    }

    fun getIsDragBordering(): Boolean {
        return isDragBordering
    }

    fun getSubjectClickCallback(): SubjectSelectListener? {
        return subjectClickCallback
    }

    fun getSubjectCropCallback(): SubjectViewCallback? {
        return subjectCropCallback
    }

    /**
     * Running animations are cancelled before removal, and the map is cleared so the next
     * updateSubjectViews builds fresh markers.
     */
    fun clearSubjectViews() {
        if (rectViewMap.isNotEmpty()) {
            val iterator = rectViewMap.iterator()
            while (iterator.hasNext()) {
                val item = iterator.next().value
                if (item is LottieAnimationView) {
                    if (item.isAnimating) {
                        item.cancelAnimation()
                    }
                }
            }
        }
        removeAllViews()
        rectViewMap.clear()
    }

    fun applyCropRect() {
        // Float edges are truncated toward zero, so a left edge of 10.7 becomes 10.
        if (selectedRect.isEmpty) return

        val rect = Rect(
            selectedRect.left.toInt(), selectedRect.top.toInt(),
            selectedRect.right.toInt(), selectedRect.bottom.toInt()
        )
        setGestureExclusionRect(rect)
    }

    /**
     * Returns true while a border drag is active, when there is no previous subject, when the
     * previous one is not croppable, or when the delegate reports it is not ready; selectSubject
     * refreshes markers only then.
     */
    fun isCropAllowed(): Boolean {
        if (isDragBordering) return true
        val lastSubject = this.lastSubject
        return lastSubject == null || !lastSubject.cropPictureFlag || !renderBorderDelegate.isReady()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        isForceDarkAllowed = false
    }

    override fun onDraw(canvas: Canvas) {
        // The mask is drawn in onDraw, which runs before children are dispatched, so Lottie
        // markers appear above it.
        super.onDraw(canvas)
        drawScrollMask(canvas)

        if (isPreviewMode) {
            drawSubjectBorders(canvas)
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // Each marker is laid out exactly on its square in this view's coordinates; in preview
        // mode children are not repositioned.
        if (!isPreviewMode) {
            rectViewMap.forEach { entry ->
                val rect = entry.key
                val item = entry.value
                item.layout(rect.left, rect.top, rect.right, rect.bottom)
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (isPreviewMode) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }

        measureChildren(widthMeasureSpec, heightMeasureSpec)
        var outX = 0
        var outY = 0
        // The desired size reaches the furthest right and bottom square edges, e.g. squares ending
        // at x 300 and 520 give a width of 520 before resolveSize applies the spec.
        rectViewMap.keys.forEach { outX = max(outX, it.right); outY = max(outY, it.bottom) }
        val width = resolveSize(outX, widthMeasureSpec)
        val height = resolveSize(outY, heightMeasureSpec)

        setMeasuredDimension(width, height)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        event ?: return super.onTouchEvent(event)
        // onDown empties selectedRect, so within this view's handling only onScroll refills it
        // during the gesture.
        if (event.actionMasked == MotionEvent.ACTION_UP && !selectedRect.isEmpty) {
            applyCropRect()

            subjectCropCallback?.onBoundsChanged(selectedRect)
        }

        // If onDown returned false, the view stops receiving the rest of the gesture.
        return gestureDetector.onTouchEvent(event)
    }

    /**
     * Set subject data to surface.
     */
    fun setSubjectList(subjectList: List<SubjectInfo>, matrix: Matrix?, isPreviewMode: Boolean = false) {
        this.isPreviewMode = isPreviewMode
        this.subjectList.clear()
        this.subjectList.addAll(subjectList)

        // The list is replaced even with a null matrix, but squares are rebuilt only when a matrix
        // is given.
        matrix?.let {
            it.getValues(matrixValues)

            // Only the X scale is read and used for both axes; a zero scale is treated as 1.
            var scale = matrixValues[Matrix.MSCALE_X]
            if (scale == 0f) scale = 1f

            val offsetX = matrixValues[Matrix.MTRANS_X].toInt()
            val offsetY = matrixValues[Matrix.MTRANS_Y].toInt()

            this@SubjectSelectView.matrix.set(it)

            rectSubjectMap.clear()
            this.subjectList.forEach { item ->
                val rect = Rect(0, 0, borderSize, borderSize)
                val centerX = (scale * item.subjectRect.centerX()).toInt()
                val centerY = (scale * item.subjectRect.centerY()).toInt()

                // Example: scale 2, translation (40, 60), subject center (100, 50) and borderSize
                // 48 give a center of (240, 160) and a square from (216, 136) to (264, 184).
                rect.offsetTo(offsetX + centerX, offsetY + centerY)
                rect.offset(-borderSize / 2, -borderSize / 2)
                rectSubjectMap[rect] = item
            }

            if (isBorderEnable) {
                // The delegate receives the matrix only if the border is enabled at this moment.
                renderBorderDelegate.initMatrix(it)
            }
            postInvalidate()
        }
    }

    fun selectSubject(selectedSubjectInfo: SubjectInfo) {
        // Selection must come first so updateSelectionBorder sees the new subject and
        // isCropAllowed sees the updated lastSubject.
        setSelectedSubject(selectedSubjectInfo)
        updateSelectionBorder()
        if (isCropAllowed()) {
            refreshSubjectViews()
        }
        postInvalidate()
    }

    fun setAlphaWithScrollScale(alpha: Float) {
        scrollAlpha = alpha

        updateLottieAlpha()

        // 设置边框在未达标时可以滑动
        val enableScroller = scrollAlphaScale != 1.0f
        renderBorderDelegate.dispatchEffectEnd(enableScroller)
        postInvalidate()
    }

    /**
     * Enable or disable the virtual border
     */
    fun setIsBorderEnable(isBorderEnable: Boolean) {
        // updateSelectionBorder overwrites this flag from the selected subject on the next
        // selection.
        this.isBorderEnable = isBorderEnable
    }

    /**
     * Enable or disable dragging the virtual border
     */
    fun setIsDragBorderEnable(isDragBorderEnable: Boolean) {
        this.isDragBorderEnable = isDragBorderEnable
    }

    fun setIsDragBordering(isDragBordering: Boolean) {
        this.isDragBordering = isDragBordering
    }

    /**
     * Set which subject is selected.
     */
    fun setSelectedSubject(subjectInfo: SubjectInfo?) {
        // A null argument is ignored, and reselecting an equal subject leaves lastSubject and
        // selectedRect unchanged.
        subjectInfo ?: return

        if (this.selectedSubject != subjectInfo) {
            this.selectedRect.set(subjectInfo.subjectRect)

            this.lastSubject = this.selectedSubject
            this.selectedSubject = subjectInfo
        }
    }

    /**
     * Set subject click callback
     */
    fun setSubjectClickCallback(callback: SubjectSelectListener?) {
        subjectClickCallback = callback
    }

    /**
     * Set border drag callback
     */
    fun setSubjectCropCallback(callback: SubjectViewCallback?) {
        subjectCropCallback = callback
    }

    /**
     * Set renderer disable callback.
     */
    fun setVirtualBorderDisable(callback: () -> Unit) {
        renderBorderDelegate.setCloseCallback(callback)
    }

    /**
     * Enable the border and set the renderer enable callback.
     */
    fun setVirtualBorderEnable(callback: (RectF) -> Unit) {
        // Also switches the border flag on, unlike the other renderer callback setters.
        setIsBorderEnable(true)
        renderBorderDelegate.setBoundsCallback(callback)
    }

    /**
     * Set renderer start callback.
     */
    fun setVirtualBorderStartRender(callback: () -> Unit) {
        renderBorderDelegate.setStartCallback(callback)
    }

    /**
     * Set renderer end callback.
     */
    fun setVirtualBorderStopRender(callback: () -> Unit) {
        renderBorderDelegate.setEndCallback(callback)
    }

    /**
     * Posts an update of the Lottie views shown on the subjects.
     */
    fun refreshSubjectViews(showLottie: Boolean = false) {
        // Posted to run on the UI thread after the current message; showLottie is passed as
        // skipSelected, so true keeps the selected subject's marker.
        post {
            updateSubjectViews(showLottie)
        }
    }

    /**
     * Holds per-gesture state: the grabbed border handle index, with -1 for none, and the subject
     * under the down point.
     */
    private inner class GestureListener : GestureDetector.SimpleOnGestureListener() {
        private var clickedIndex = -1
        private var clickedSubject: SubjectInfo? = null

        override fun onDown(e: MotionEvent): Boolean {
            // State from the previous gesture is cleared before any hit test.
            clickedSubject = null
            clickedIndex = -1
            selectedRect.setEmpty()

            var result = false

            // 如果是虚拟边框才检测
            if (isBorderEnable && isDragBorderEnable) {
                // Set whenever both flags are on, even if no handle is hit.
                isDragBordering = true
                renderBorderDelegate.hitTestHandle(e).takeIf { it >= 0 }?.let { index ->
                    clickedIndex = index
                    // Stops ancestors from intercepting the handle drag.
                    parent.requestDisallowInterceptTouchEvent(true)
                    result = true
                    AppLog.logDebug(TAG, "down subject border index = $clickedIndex")

                    subjectCropCallback?.onClear()
                }
            } else {
                isDragBordering = false
            }

            val iterator = rectSubjectMap.iterator()
            while (iterator.hasNext()) {
                val (rect, info) = iterator.next()
                // subjects with index 99 or 100 are not clickable
                if (info.subjectIndex == 99
                    || info.subjectIndex == 100
                ) {
                    continue
                }

                // With overlapping squares the last match wins, and HashMap iteration order is
                // unspecified.
                if (rect.contains(e.x.toInt(), e.y.toInt())) {
                    clickedSubject = info
                    result = true
                }
            }

            return result
        }

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, dx: Float, dy: Float): Boolean {
            if (e1 == null) return super.onScroll(e1, e2, dx, dy)

            if (isBorderEnable && clickedIndex >= 0) {
                // The handle is moved by the total displacement from the down point, not the
                // incremental dx and dy.
                val rectF = renderBorderDelegate.dragHandle(clickedIndex, e2.x - e1.x, e2.y - e1.y)
                selectedRect.set(rectF)
                renderBorderDelegate.drawScrollEffect(isBorderEnable, scrollAlpha, null)
                return true
            }

            return super.onScroll(e1, e2, dx, dy)
        }

        override fun onSingleTapUp(e: MotionEvent): Boolean {
            val item = clickedSubject
            if (item != null) {
                // When ClickGuard.isSlowClick() returns true, the tap is consumed without
                // notifying the listener.
                if (ClickGuard.isSlowClick()) return true

                AppLog.logDebug(TAG, "clicked subject item icon index=${item.subjectIndex}")
                isDragBordering = false
                subjectClickCallback?.onSubjectSelected(item)
                return true
            }
            return super.onSingleTapUp(e)
        }
    }

}
