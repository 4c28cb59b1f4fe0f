/*
 * Draws a drag handle as a filled, outlined circle with a line (arm) reaching from it, and reports
 * finger drags to a DragListener. setHandleState and onMeasure store their inputs and call
 * updatePaths, which rebuilds the paths from the stored size, side, orientation, angle and arm
 * length. onDraw only paints those paths, fill first so the outline stays on top. A posted call
 * after construction excludes the view from system gestures.
 */
package ui.handle

import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import com.oplus.supertext.core.utils.MiscUtils
import com.oplus.supertext.core.utils.SuperTextLog
import com.oplus.supertext.ostatic.DimenRes

class HandleView(context: Context, private val listener: DragListener?) : View(context) {
    private val fillPaint: Paint
    private val fillPath: Path
    private var height: Float
    private var iconSize: Int
    private var matrix: Matrix
    private val scratchPath: Path
    private val strokePaint: Paint
    private val strokePath: Path
    private var width: Float

    private var isStart: Boolean = false
    private var vertical: Boolean = false
    private var deltaX: Float = 0F
    private var deltaY: Float = 0F
    private var downX: Float = 0F
    private var downY: Float = 0F
    private var angle: Double = 0.0
    private var armLength: Float = 0F

    init {
        this.width = 0f
        this.height = 0f
        this.isStart = true
        this.iconSize = context.getResources().getDimensionPixelSize(DimenRes.handle_view_size)
        // ANTI_ALIAS_FLAG | DITHER_FLAG
        val strokePaint = Paint(5)
        strokePaint.setStyle(Paint.Style.STROKE)
        strokePaint.setStrokeWidth(5.0f)
        strokePaint.setStrokeCap(Paint.Cap.ROUND)
        strokePaint.setStrokeJoin(Paint.Join.ROUND)
        strokePaint.setColor(MiscUtils.getColorWithAlpha(context, 255))
        this.strokePaint = strokePaint
        val fillPaint = Paint(5)
        fillPaint.setStyle(Paint.Style.FILL)
        fillPaint.setColor(-1)
        this.fillPaint = fillPaint
        this.matrix = Matrix()
        this.strokePath = Path()
        this.fillPath = Path()
        this.scratchPath = Path()
        setForceDarkAllowed(false)
        // Posted because the measured size is still zero inside the constructor.
        post(Runnable { this.setupView(this) })
    }

    private fun setupView(handle: HandleView) {
        configureSystemGestures(handle)
    }

    /**
     * The circle's diameter is 40% of iconSize, inset by the margin plus the radius. Vertical
     * handles sit at mid-height, on the left for start and the right for end; horizontal ones sit
     * at mid-width, top for start and bottom for end. The circle shifts by sin(angle)*radius and
     * the arm's far end by sin(angle)*armLength, in opposite senses for start and end. Example:
     * iconSize 100, angle π/6, armLength 60 give radius 20, move 10 and offset 30, so a vertical
     * start circle centers at height/2-10 and its arm ends at left+60+pad, height/2+30.
     */
    private fun updatePaths() {
        fillPath.reset()
        strokePath.reset()
        scratchPath.reset()
        val diameter = iconSize * 0.4f
        val d = 2f
        val radius = diameter / d
        val padding = context.getResources().getDimensionPixelSize(DimenRes.handle_view_margin)
        // The arm extends past armLength by a resource length plus 5% of iconSize.
        val pad = context.getResources().getDimensionPixelSize(DimenRes.handle_line_extra_length) + (iconSize * 0.05f)
        val left = padding + radius
        val right = width - radius - padding
        val top = padding + radius
        val bottom = height - radius - padding
        val offset = armLength * Math.sin(angle).toFloat()
        val move = Math.sin(angle).toFloat() * radius
        if (vertical) {
            if (isStart) {
                fillPath.addCircle(left, (height / d) - move, radius, Path.Direction.CW)
                strokePath.addCircle(left, (height / d) - move, radius, Path.Direction.CW)
                strokePath.moveTo(left + radius, height / d)
                strokePath.lineTo((left + armLength) + pad, (height / d) + offset)
            } else {
                fillPath.addCircle(right, (height / d) + move, radius, Path.Direction.CW)
                strokePath.addCircle(right, (height / d) + move, radius, Path.Direction.CW)
                strokePath.moveTo(right - radius, height / d)
                strokePath.lineTo((right - armLength) - pad, (height / d) - offset)
            }
        } else if (isStart) {
            fillPath.addCircle((width / d) + move, top, radius, Path.Direction.CW)
            strokePath.addCircle((width / d) + move, top, radius, Path.Direction.CW)
            strokePath.moveTo(width / d, top + radius)
            strokePath.lineTo((width / d) - offset, (top + armLength) + pad)
        } else {
            fillPath.addCircle((width / d) - move, bottom, radius, Path.Direction.CW)
            strokePath.addCircle((width / d) - move, bottom, radius, Path.Direction.CW)
            strokePath.moveTo(width / d, bottom - radius)
            strokePath.lineTo((width / d) + offset, (bottom - armLength) - pad)
        }
    }

    private fun configureSystemGestures(view: View) {
        val rect = ArrayList<Rect>()
        // The single rect covers the whole measured view, so system edge gestures do not take
        // drags that start on the handle.
        rect.add(Rect(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight()))
        view.setSystemGestureExclusionRects(rect)
        // SYSTEM_UI_FLAG_HIDE_NAVIGATION | SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        view.setSystemUiVisibility(4098)
    }

    /**
     * Moves the visible rect to the view's screen position so it can be compared with the event's
     * raw screen coordinates.
     */
    private fun isTouchInside(event: MotionEvent): Boolean {
        val location = IntArray(2)
        getLocationOnScreen(location)
        val rect = Rect()
        getGlobalVisibleRect(rect)
        rect.offsetTo(location[0], location[1])
        return rect.contains(event.rawX.toInt(), event.rawY.toInt())
    }

    /**
     * Paths use the last measured size, so before the first measure they are built from a zero
     * width and height.
     */
    fun setHandleState(isStart: Boolean, armLength: Float, vertical: Boolean, angle: Double) {
        this.isStart = isStart
        this.vertical = vertical
        this.angle = angle
        this.armLength = armLength
        updatePaths()
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawPath(this.fillPath, this.fillPaint)
        canvas.drawPath(this.strokePath, this.strokePaint)
    }

    override fun onMeasure(w: Int, h: Int) {
        super.onMeasure(w, h)
        width = getMeasuredWidth().toFloat()
        height = getMeasuredHeight().toFloat()
        matrix.setScale(0.4f, 0.4f, width / 2f, height / 2f)
        updatePaths()
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event != null) {
            when (event.getActionMasked()) {
                // MotionEvent action codes are 0 down, 1 up, 2 move and 3 cancel; down records the
                // raw point that later moves are measured from.
                0 -> {
                    SuperTextLog.info("HandlerView", "on touched hand view!")
                    downX = event.getRawX()
                    downY = event.getRawY()
                    listener?.onDragStart()
                }
                // Cancel also ends the drag, so the listener always gets an end call for a gesture
                // that began here.
                1, 3 -> listener?.onDragEnd()
                2 -> {
                    deltaX = event.getRawX() - downX
                    deltaY = event.getRawY() - downY
                    // Deltas are totals since the down event, not per-move steps, and the flag
                    // says whether the finger is still over the handle.
                    listener?.onDrag(deltaX, deltaY, isTouchInside(event))
                }
            }
        }
        // Returning true for every event keeps the rest of the gesture coming to this view.
        return true
    }
}
