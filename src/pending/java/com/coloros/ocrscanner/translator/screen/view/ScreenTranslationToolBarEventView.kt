/*
 * Runs a touch-catching overlay window that turns vertical drags and flings on a floating
 * translation toolbar into physics-driven movement, while the visible toolbar lives in a second
 * window that follows it. On attach it measures the screen, status bar and navigation bar and
 * picks a bottom limit, which is either just above the navigation bar or a fixed y for some fold
 * states. From these it builds a Mover on the physics engine and adds the toolbar window at the
 * same position. Touches feed a VelocityTracker and the engine's onDown, onMove and onUp calls,
 * and single taps go to the toolbar's click handlers. The engine reports positions back through
 * onMoving, which moves the toolbar window, moves this window only at the limits, and sends a
 * local broadcast when the bar settles on an edge after release. handleOrientationChange rebuilds
 * the same geometry after a rotation, unless a fold-mode settings change has set the skip flag
 * first.
 */
package com.coloros.ocrscanner.translator.screen.view

import android.content.Context
import android.content.Intent
import android.database.ContentObserver
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.Surface
import android.view.VelocityTracker
import android.view.ViewConfiguration
import android.view.WindowManager
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.coloros.ocrscanner.R
import com.oplus.scanner.common.utils.ApplicationHolder
import com.coloros.ocrscanner.translator.screen.TranslateLanguageSettings
import com.coloros.ocrscanner.translator.screen.NavigationBarState
import com.coloros.ocrscanner.translator.screen.utils.DimenUtils
import com.coloros.ocrscanner.translator.screen.utils.SettingsObserverUtils
import com.coloros.ocrscanner.translator.screen.utils.ToolBarPositioner
import com.coloros.ocrscanner.utils.FoldDeviceUtils
import com.coloros.ocrscanner.utils.ScreenUtils
import com.coloros.ocrscanner.utils.AppLog
import com.oplus.physicsengine.engine.Mover
import com.oplus.physicsengine.engine.PhysicsEngine
import kotlin.math.abs

class ScreenTranslationToolBarEventView @JvmOverloads constructor(
    context: Context,
) : ScreenTranslationBaseView(context),
    PhysicsEngine.MoverListener {
    /**
     * Taken from layoutParams in onAttachedToWindow; every method that dereferences it with !!
     * depends on the view having been attached first.
     */
    private var viewLayoutParams: WindowManager.LayoutParams? = null
    /**
     * Window params of the separate toolbar window, created in init; onAttachedToWindow copies
     * this window's x and y into them before adding the toolbar.
     */
    var mToolBarViewLayoutParams: WindowManager.LayoutParams? = null
    private val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    private var isDragging = false
    /**
     * Raised by FoldModeObserver on fold devices; the next rotation handleOrientationChange sees
     * is recorded but not laid out, and the flag is then cleared.
     */
    private var isConfigChangeSkipped = false
    /**
     * False from ACTION_DOWN until ACTION_UP or CANCEL, so onMoving sends edge broadcasts only for
     * positions reported after the finger is lifted, not during a finger drag.
     */
    private var isActionUp = false
    private lateinit var mover: Mover
    var mToolbarView: ScreenTranslationToolBar? = null
    private var screenHeight = 0
        private set
    /**
     * Both hold Display rotation constants, with -1 meaning not yet read; lastOrientation is first
     * set on attach and then compared in handleOrientationChange.
     */
    private var currentOrientation = -1
    private var lastOrientation = -1
    /**
     * Engine callbacks are posted through a main-looper Handler; the engine is released in
     * onDetachedFromWindow.
     */
    private var physicsEngine = PhysicsEngine(context, Handler(Looper.getMainLooper()))
    private var velocityTracker: VelocityTracker? = null
    /**
     * Region the mover may occupy, in screen pixels: top is the status bar height, bottom is the
     * computed hinge, and x runs from 0 to the window width.
     */
    private val activeRect = Rect()
    /**
     * Current mover bounds in screen pixels; handed to the engine on ACTION_DOWN, shifted in
     * onMoving and reset in handleOrientationChange.
     */
    private val frameRect = Rect()
    private var maxFlingVelocity: Float = 0.0f
    /**
     * Exposes the bottom limit of the active region, the same hinge value used as the mover's
     * lower bound.
     */
    val activeHeight: Int
        get() = activeRect.bottom

    private val positioner = ToolBarPositioner()
    /**
     * 1.4 times dp_50 in pixels, passed to the engine as both the toolbar height and the mover
     * height.
     */
    private val toolBarHeight: Float = (TOOLBAR_HEIGHT_SCALE * DimenUtils.getDimension(R.dimen.dp_50))
    private var localBroadcastManager: LocalBroadcastManager? =
        null
    private val navigationIntent = Intent()
    /**
     * dp_33 in pixels; handleOrientationChange lifts both the window y and the hinge by this
     * amount when the rotation is ROTATION_180.
     */
    private val toolbarOffset = resources.getDimensionPixelSize(R.dimen.dp_33)
    private val foldModeObserver: FoldModeObserver

    /**
     * Registered on attach and unregistered on detach; onChange only sets the skip flag, and only
     * on fold devices, so the geometry is left as it is for the next rotation.
     */
    private inner class FoldModeObserver(
        private val context: Context,
        private val view: ScreenTranslationToolBarEventView,
        handler: Handler,
    ) : ContentObserver(handler){
        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            AppLog.d(TAG, "mFoldModeObserver()," + selfChange)
            if (FoldDeviceUtils.isFoldDevice(context)) {
                view.isConfigChangeSkipped = true
            }
        }
    }

    private val gestureDetector: GestureDetector
    /**
     * Order matters here: viewLayoutParams must be read before any geometry is computed,
     * activeRect and frameRect must be filled before the Mover builder copies them, and the
     * toolbar params must be positioned before the toolbar window is added.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        SettingsObserverUtils.registerFoldModeObserver(
            context, foldModeObserver
        )
        lastOrientation = getDisplayOrientation(context)
        viewLayoutParams = layoutParams as WindowManager.LayoutParams
        AppLog.d(
            TAG, "onAttachedToWindow: x=" + viewLayoutParams?.x +
                    ",y=" + viewLayoutParams?.y
        )
        screenHeight = ScreenUtils.getScreenHeight()
        navigationBarHeight = ScreenUtils.getNavigationBarHeight()
        statusBarHeight = ScreenUtils.getStatusBarHeight(context)
        // Default placement puts the bottom edge on top of the navigation bar; for example,
        // screenHeight 2400 and nav bar 100 give activeBottom 2300, and a 150 px tall window gets
        // y 2150.
        val activeBottom = screenHeight - navigationBarHeight
        viewLayoutParams!!.y = activeBottom - viewLayoutParams!!.height
        // hinge becomes the lower limit of the active region; each of the three fold checks below
        // can override it, and where more than one matches, the later block wins.
        var hinge = activeBottom
        if (FoldDeviceUtils.isFoldDevice(context) && !FoldDeviceUtils.isFolded(context)) {
            if (isInLandscapeMode(context)) {
                AppLog.d(TAG, "is isFoldDevice")
                viewLayoutParams!!.y = FOLD_HINGE_Y_LARGE - viewLayoutParams!!.height
                hinge = FOLD_HINGE_Y_LARGE
            }
        }

        if (FoldDeviceUtils.isFoldDevice(context) && !FoldDeviceUtils.isFolded(context)) {
            if (isPortraitMode(context)) {
                AppLog.d(TAG, "is isFoldDevice zero")
                viewLayoutParams!!.y = FOLD_HINGE_Y_SMALL - viewLayoutParams!!.height
                hinge = FOLD_HINGE_Y_SMALL
            }
        }

        // Both this block and the one above require ROTATION_0, so when isFold and the
        // unfolded-device check both hold, FOLD_CAPSULE_Y replaces FOLD_HINGE_Y_SMALL.
        if (FoldDeviceUtils.isFold(context)) {
            if (isPortraitMode(context)) {
                AppLog.d(TAG, "is isFold zero")
                viewLayoutParams!!.y = FOLD_CAPSULE_Y - viewLayoutParams!!.height
                hinge = FOLD_CAPSULE_Y
            }
        }

        // Kotlin's indexed-set operator calls Rect.set(left, top, right, bottom), so the region
        // spans statusBarHeight to hinge vertically.
        activeRect[0, statusBarHeight, viewLayoutParams!!.width] = hinge
        AppLog.d(
            TAG, "come mActiveRect height :$activeRect $screenHeight $navigationBarHeight"
        )
        AppLog.d(TAG, "mToolBarHeight$toolBarHeight")
        physicsEngine.setToolBarHeight(toolBarHeight)
        physicsEngine.setMoverHeight(toolBarHeight)
        // The mover's starting frame equals this window's current screen bounds, using the y
        // chosen above.
        frameRect[viewLayoutParams!!.x, viewLayoutParams!!.y, viewLayoutParams!!.x + viewLayoutParams!!.width] =
            viewLayoutParams!!.y + viewLayoutParams!!.height

        AppLog.d(
            TAG,
            ("come mLayoutParams:" + viewLayoutParams!!.x + " " +
                    viewLayoutParams!!.y + " " + (viewLayoutParams!!.x + viewLayoutParams!!.width) + " " +
                    (viewLayoutParams!!.y + viewLayoutParams!!.height))
        )
        AppLog.d(
            TAG,
            ("come mFrame:" + frameRect.left + " " + frameRect.top + " " + frameRect.right + " " + frameRect.bottom)
        )
        // Frame and active region come from the rects just filled; move mode, priority and fling
        // ratio are passed to the engine unchanged.
        mover =
            Mover.Builder().setShape(Mover.BaseShape.RECTANGLE)
                .setFrame(frameRect).setEnabled(true).setMoveMode(2).setTarget(this)
                .setPriority(12).setActiveRect(activeRect).setFlingRatio(MOVER_FLING_LIMIT).build()
        physicsEngine.addMover(mover)
        physicsEngine.setDragEnabled(true)
        mToolBarViewLayoutParams!!.y = viewLayoutParams!!.y
        mToolBarViewLayoutParams!!.x = viewLayoutParams!!.x
        // The isAttachedToWindow check keeps the toolbar from being added a second time if this
        // view is attached again.
        if (mToolBarViewLayoutParams != null && mToolbarView != null && !mToolbarView!!.isAttachedToWindow) {
            windowManager.addView(mToolbarView, mToolBarViewLayoutParams)
            AppLog.d(
                TAG, "onAttachedToWindow: x=" + mToolBarViewLayoutParams?.x +
                        ",y=" + mToolBarViewLayoutParams?.y
            )
        }
        AppLog.d(TAG, "come activeTop:" + hinge + " " + (viewLayoutParams!!.y + toolbarOffset))
    }

    /**
     * Tears down in roughly reverse order: removes the toolbar window if it is still attached,
     * unregisters the observer, releases the engine and drops the broadcast manager, then calls
     * super.
     */
    override fun onDetachedFromWindow() {
        AppLog.d(TAG, "onDetachedFromWindow: ")
        if (mToolbarView != null) {
            if (mToolbarView!!.isAttachedToWindow) {
                windowManager.removeView(mToolbarView)
            }
        }
        context.contentResolver.unregisterContentObserver(foldModeObserver)
        physicsEngine.release()
        if (localBroadcastManager != null) {
            localBroadcastManager = null
        }
        super.onDetachedFromWindow()
    }

    /**
     * foldModeObserver and gestureDetector are vals without initializers, so they must be assigned
     * here; this block runs after all property initializers declared above it.
     */
    init {
        val handler = Handler(Looper.getMainLooper())
        foldModeObserver = FoldModeObserver(
            context, this, handler
        )
        gestureDetector = GestureDetector(
            context, object : GestureDetector.SimpleOnGestureListener() {
                override fun onSingleTapUp(e: MotionEvent): Boolean {// 判断是否为单击事件
                    AppLog.d(
                        TAG, "onSingleTapUp: downX=" + e.x.toInt() +
                                ",downY=" + e.y.toInt()
                    )

                    // A capsule toolbar takes one capsule click; otherwise all four handlers
                    // receive the same tap in turn, and any hit testing happens inside them.
                    if (mToolbarView != null) {
                        if (mToolbarView!!.mIsCapsule) {
                            mToolbarView!!.clickCapsule()
                        } else {
                            mToolbarView!!.handleFreeClick(e)
                            mToolbarView!!.handleFullClick(e)
                            mToolbarView!!.handleLanguageClick(e)
                            mToolbarView!!.handleExitClick(e)
                        }
                    }
                    return super.onSingleTapUp(e)
                }
            })

        // The title string is the window title given to the toolbar window's params.
        mToolBarViewLayoutParams =
            DimenUtils.createLayoutParams(7)
        mToolBarViewLayoutParams?.title = "screen_trans_shot_black_name"
        mToolbarView = LayoutInflater.from(context)
            .inflate(R.layout.layout_toolbar_holder, null) as ScreenTranslationToolBar
        // The toolbar starts with the current source and target languages from the settings
        // singleton.
        mToolbarView!!.fromLanguage = TranslateLanguageSettings.getInstance().getFromLanguage()
        mToolbarView!!.toLanguage = TranslateLanguageSettings.getInstance().getToLanguage()

        physicsEngine.setMoverListener(this)
        physicsEngine.setFrictionParams(PHYSICS_FRICTION_A, PHYSICS_FRICTION_B)
        physicsEngine.setSpringParams(PHYSICS_SPRING_A, PHYSICS_SPRING_B)
        val configuration = ViewConfiguration.get(getContext())
        // Used as the cap in computeCurrentVelocity on ACTION_UP.
        maxFlingVelocity = configuration.scaledMaximumFlingVelocity.toFloat()

        // The status bar height is not read here; onAttachedToWindow reads it and also re-reads
        // these two values.
        screenHeight = ScreenUtils.getScreenHeight()
        navigationBarHeight = ScreenUtils.getNavigationBarHeight()
        AppLog.d(
            TAG,
            """come height:$screenHeight $statusBarHeight $navigationBarHeight""".trimIndent()
        )
        localBroadcastManager =
            LocalBroadcastManager.getInstance(ApplicationHolder.getApplication())
    }

    /**
     * Inclusive vertical hit test against this window's screen bounds; for example, y 2150 and
     * height 150 accept 2150 through 2300.
     */
    private fun internalIsEventValid(xy: Float): Boolean {
        AppLog.d(
            TAG,
            "mLayoutParamsXy:" + xy + " " + viewLayoutParams!!.height + "  " + viewLayoutParams!!.y
        )
        return (xy >= viewLayoutParams!!.y.toFloat()
                && xy <= (viewLayoutParams!!.y + viewLayoutParams!!.height).toFloat())
    }

    /**
     * Returns true only for ROTATION_180; ROTATION_90 and ROTATION_270 give false.
     */
    private fun isInLandscapeMode(context: Context): Boolean {
        val manager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        AppLog.d(TAG, "getDisplayOrientation" + manager.defaultDisplay.rotation)
        return manager.defaultDisplay.rotation == Surface.ROTATION_180
    }

    /**
     * Returns true only for ROTATION_0.
     */
    private fun isPortraitMode(context: Context): Boolean {
        val manager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        AppLog.d(TAG, "getDisplayOrientation" + manager.defaultDisplay.rotation)
        return manager.defaultDisplay.rotation == Surface.ROTATION_0
    }

    private fun getDisplayOrientation(context: Context): Int {
        val manager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        AppLog.d(TAG, "getDisplayOrientation" + manager.defaultDisplay.rotation)
        return manager.defaultDisplay.rotation
    }

    /**
     * Called on ACTION_DOWN so samples from an earlier gesture cannot affect the next fling
     * velocity.
     */
    private fun initOrClearVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain()
        } else {
            velocityTracker!!.clear()
        }
    }

    /**
     * Lets ACTION_MOVE add samples even when no tracker exists yet, creating one without clearing.
     */
    private fun accquireVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain()
        }
    }

    /**
     * Assumes the window is horizontally centred: with screen width 1080 and window width 312, s
     * is 384 and x from 384 to 696 is accepted, together with the vertical test.
     */
    private fun isEventValid(x: Float, y: Float): Boolean {
        val s: Float = (ScreenUtils.getScreenWidth() - layoutParams.width) * 0.5f
        AppLog.d(
            TAG,
            "isEventValid: x=" + x + ",mLayoutParams!!.s=" + s + ",s+width=" + (s + viewLayoutParams!!.width)
        )
        return x >= s && x <= s + layoutParams.width && internalIsEventValid(y)
    }

    /**
     * The engine reports the mover's position here; only y is used, and both windows are always
     * placed at x 0.
     */
    override fun onMoving(x: Float, y: Float) {
        val xPos = x.toInt()
        val yPos = y.toInt()
        AppLog.d(TAG, "come xy " + xPos + " " + yPos)
        frameRect.offsetTo(0, yPos)
        AppLog.d(
            TAG,
            "come onMoving mFrame:" + frameRect.left + " " + frameRect.top + " " + frameRect.right + " " + frameRect.bottom
        )
        AppLog.d(
            TAG,
            ("come onMoving mLayoutParams:" + viewLayoutParams!!.x + " " +
                    viewLayoutParams!!.y + " " + (viewLayoutParams!!.x + viewLayoutParams!!.width) + " " +
                    (viewLayoutParams!!.y + viewLayoutParams!!.height))
        )

        // The top edge counts as reached when y is within 1 px of the status bar height, the top
        // of the active region.
        val topGap = abs(y - statusBarHeight)
        AppLog.d(
            TAG,
            "judge top$topGap"
        )
        // Fires only after release and only when the shared state says the toolbar is at the
        // bottom; the bottom check below mirrors this with the opposite state.
        if (topGap < 1.0f && NavigationBarState.isToolBarAtBottom && isActionUp) {
            navigationIntent.action = "oplus.intent.action.SCREEN_BAR_PARENT_ACTION"
            AppLog.d(
                TAG,
                "Move the navigation bar to the area for collision detection top"
                        + yPos
            )
            localBroadcastManager!!.sendBroadcast(navigationIntent)
        }

        // Measured against screenHeight minus the navigation bar minus the window height, not
        // against activeRect.bottom.
        val bottomGap = abs(y - (screenHeight - navigationBarHeight - viewLayoutParams!!.height))
        AppLog.d(
            TAG,
            "judge bottom$bottomGap"
        )
        if (bottomGap < 1.0f && !NavigationBarState.isToolBarAtBottom && isActionUp) {
            navigationIntent.action = "oplus.intent.action.SCREEN_BAR_PARENT_ACTION"
            AppLog.d(TAG, "Move the navigation bar to the area for collision detection bottom")
            localBroadcastManager!!.sendBroadcast(navigationIntent)
        }

        // The toolbar window follows every new y the engine reports.
        if (mToolBarViewLayoutParams?.y != yPos) {
            positioner.updatePosition(
                0,
                yPos, mToolbarView
            )
        }
        // This window moves only when the mover is within 1 px of either limit; with a bottom of
        // 2300 and height 150, yPos 2149 to 2151 qualifies, and positions in between move only the
        // toolbar.
        if (abs(yPos - (activeRect.bottom - viewLayoutParams!!.height))
            <= 1
            || abs(yPos - activeRect.top) <= 1
        ) {
            if (viewLayoutParams?.y != yPos) {
                positioner.updatePosition(
                    0,
                    yPos, this
                )
            }
        }
    }

    /**
     * Only logs the rects; no position is changed when the mover comes to rest.
     */
    override fun onSteady(x: Float, y: Float) {
        AppLog.d(
            TAG,
            "come onSteady mActiveRect:" + activeRect.left + " " + activeRect.top + " " + activeRect.right + " " + activeRect.bottom
        )
        AppLog.d(TAG, "onSteady")
        AppLog.d(
            TAG,
            ("come onSteady mLayoutParams:" + viewLayoutParams!!.x + " " +
                    viewLayoutParams!!.y + " " + (viewLayoutParams!!.x + viewLayoutParams!!.width) + " " +
                    (viewLayoutParams!!.y + viewLayoutParams!!.height))
        )
    }

    /**
     * Raw screen coordinates are used because the hit tests compare against window params, which
     * are in screen pixels; ACTION_OUTSIDE collapses the toolbar and processing then continues.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (MotionEvent.ACTION_OUTSIDE == event.actionMasked) {
            AppLog.d(TAG, "toolbar, touch outside")
            if (mToolbarView != null) {
                mToolbarView!!.expand(false)
            }
        }
        val action = event.actionMasked
        val x = event.rawX
        val y = event.rawY
        AppLog.d(TAG, "event:x:" + x + "y:" + y)
        // Events outside the window are dropped unless the engine reports a drag in progress, so a
        // drag that leaves the window keeps driving the mover.
        if (!isEventValid(x, y) && !physicsEngine.isMoverDragging()) {
            AppLog.d(TAG, "mPhysics.isMoverDragging:x:" + x + "y:" + y)
            return false
        }
        when (action) {
            MotionEvent.ACTION_DOWN -> {
                AppLog.d(
                    TAG,
                    "come ACTION_DOWN mActiveRect:" + activeRect.left + " " + activeRect.top + " " + activeRect.right + " " + activeRect.bottom
                )
                AppLog.d(TAG, "COME ACTION_DOWN")
                // Each press starts a fresh velocity history and begins the engine drag from the
                // current frameRect.
                initOrClearVelocityTracker()
                velocityTracker!!.addMovement(event)
                physicsEngine.onDown(x, y, frameRect)
                isActionUp = false
            }

            MotionEvent.ACTION_MOVE -> {
                isDragging = true
                accquireVelocityTracker()
                velocityTracker!!.addMovement(event)
                physicsEngine.onMove(x, y)
                // Returns the gesture detector's result directly, skipping the shared return at
                // the end.
                return gestureDetector.onTouchEvent(event)
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                isActionUp = true
                // A units value of 1000 gives velocities in pixels per second, capped at
                // maxFlingVelocity, which the engine uses for the fling.
                velocityTracker!!.computeCurrentVelocity(
                    MAX_VELOCITY_UNITS, maxFlingVelocity
                )
                AppLog.d(TAG, "COME ACTION_UP")
                val xVelocity = velocityTracker!!.xVelocity
                val yVelocity = velocityTracker!!.yVelocity
                physicsEngine.onUp(xVelocity, yVelocity)
                // The tracker is recycled and nulled, so the next ACTION_DOWN obtains a new one.
                if (velocityTracker != null) {
                    velocityTracker!!.recycle()
                    velocityTracker = null
                }
            }
        }
        return gestureDetector.onTouchEvent(event)
    }

    /**
     * Returns early when the rotation is unchanged; the new rotation is stored before the skip
     * check, so a skipped change is not handled again on a later call.
     */
    fun handleOrientationChange() {
        currentOrientation = getDisplayOrientation(context)
        AppLog.d(
            TAG,
            "mLastOrientation mCurrentOrientation out:" + lastOrientation + ";" + currentOrientation
        )
        if (currentOrientation == lastOrientation) {
            return
        }
        AppLog.d(
            TAG,
            "mLastOrientation mCurrentOrientation:" + lastOrientation + ";" + currentOrientation
        )
        lastOrientation = currentOrientation
        if (isConfigChangeSkipped) {
            isConfigChangeSkipped = false
            AppLog.d(TAG, "onConfigurationChanged return")
            return
        }
        AppLog.d(TAG, "onConfigurationChanged else")
        screenHeight = ScreenUtils.getScreenHeight()
        navigationBarHeight = ScreenUtils.getNavigationBarHeight()
        statusBarHeight = ScreenUtils.getStatusBarHeight(context)
        var hinge = screenHeight - navigationBarHeight
        AppLog.d(
            TAG,
            "onConfigurationChanged mScreenHeight changed not small $screenHeight $hinge"
        )
        // The new y is based on dp_50 rather than the window height: screen 2400, nav bar 100 and
        // dp_50 of 150 px give y 2150.
        viewLayoutParams!!.y =
            screenHeight - navigationBarHeight - DimenUtils.getDimension(R.dimen.dp_50).toInt()
        // At ROTATION_180, both y and the hinge move up by toolbarOffset, so the bottom limit and
        // the window stay together.
        if (isInLandscapeMode(context)) {
            AppLog.d(TAG, "It is currently a large 180-degree folding screen")
            viewLayoutParams!!.y = viewLayoutParams!!.y - toolbarOffset
            hinge -= toolbarOffset
        }
        AppLog.d(
            TAG,
            ("mLayoutParams!!.x,y,with,height:" + viewLayoutParams!!.x + " " +
                    viewLayoutParams!!.y + " " + (viewLayoutParams!!.x + viewLayoutParams!!.width) +
                    " " + (viewLayoutParams!!.y + viewLayoutParams!!.height))
        )
        // The mover frame snaps to the bottom limit, hinge minus height, and the engine is given
        // the new frame and region before both windows are moved to that same y.
        frameRect[0, hinge - viewLayoutParams!!.height, viewLayoutParams!!.width + 0] = hinge
        activeRect[0, statusBarHeight, viewLayoutParams!!.width] = hinge
        AppLog.d(
            TAG,
            "resetMoverFrame:" + hinge + ";" + viewLayoutParams!!.height
        )
        physicsEngine.resetMoverFrame(frameRect, activeRect)
        positioner.updatePosition(
            0,
            hinge - viewLayoutParams!!.height, this
        )
        positioner.updatePosition(
            0,
            hinge - viewLayoutParams!!.height,
            mToolbarView
        )
    }

    /**
     * Only this touch window is resized; because isEventValid centres on the current width, the
     * accepted x range follows the expanded or collapsed size.
     */
    fun updateToolBarExpand(isExpand: Boolean) {
        // 扩展模式宽度为 dp_328，收缩模式为 dp_104
        AppLog.d(TAG, "updateToolBarExpand: $isExpand")
        val fixedWidth = if (isExpand)
            DimenUtils.getDimension(R.dimen.dp_328).toInt()
        else
            DimenUtils.getDimension(R.dimen.dp_104).toInt()
        (this.layoutParams as WindowManager.LayoutParams).width = fixedWidth
        windowManager.updateViewLayout(this, this.layoutParams)
    }

    companion object {
        const val TAG = "ScreenTranslationToolBarEventView"
        /**
         * Friction, spring and fling values are handed to the engine unchanged.
         */
        private const val PHYSICS_FRICTION_A = 16.0f
        private const val PHYSICS_FRICTION_B = 0.6f
        private const val PHYSICS_SPRING_A = 5.5f
        private const val PHYSICS_SPRING_B = 1.1f
        private const val MOVER_FLING_LIMIT = 11.0f
        private const val TOOLBAR_HEIGHT_SCALE = 1.4f
        /**
         * Passed to computeCurrentVelocity, so velocities are per 1000 ms, that is, per second.
         */
        private const val MAX_VELOCITY_UNITS = 1000
        private const val EDGE_SNAP_THRESHOLD = 0.5f
        private const val DEFAULT_MOVER_FLAG = 1
        /**
         * Fixed screen y values used as the bottom limit in the fold states checked in
         * onAttachedToWindow.
         */
        private const val FOLD_HINGE_Y_LARGE = 1580
        private const val FOLD_HINGE_Y_SMALL = 1671
        private const val FOLD_CAPSULE_Y = 1851
    }
}
