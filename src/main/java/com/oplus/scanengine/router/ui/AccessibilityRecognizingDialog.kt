/*
 * Shows a full-screen overlay window through WindowManager while a scan is being recognized.
 * Without a camera frame and code rectangle it shows a plain loading animation. With them, it
 * shows the frozen frame, grows the code region toward the screen centre and fades in a blurred
 * copy behind it. showFullScreenLoadingView inflates the layout, registers a dismiss broadcast
 * receiver and a system-dialog receiver, adds the view and schedules a forced removal after 8
 * seconds. removeFullScreenLoadingView undoes this, but while the positioning animation runs it
 * only records the request and replays it when the animation ends.
 */
package com.oplus.scanengine.router.ui

import com.bumptech.glide.request.RequestOptions
import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.PixelFormat
import android.graphics.Rect
import android.os.Handler
import android.util.DisplayMetrics
import android.util.Size
import android.view.View
import android.view.WindowManager
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import blur.BlurTransformation
import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.oplus.anim.EffectiveAnimationView
import com.oplus.scanengine.common.data.ByteArrayEntity
import com.oplus.scanengine.common.utils.CommonUtils
import com.oplus.scanengine.common.utils.ImageUtil
import com.oplus.scanengine.common.utils.LogUtils
import com.oplus.scanengine.router.R
import com.oplus.scanengine.router.data.RouterData
import com.oplus.scanengine.router.utils.BroadcastUtils
import java.util.concurrent.atomic.AtomicBoolean
import nightmode.NightModeUtils

/**
 * 显示全屏loading + 结果展示
 */
@SuppressLint("StaticFieldLeak")
object AccessibilityRecognizingDialog {
    private const val TAG = "AccessibilityRecognizingDialog"
    /**
     * Extra key and values read from ACTION_CLOSE_SYSTEM_DIALOGS broadcasts by EventReceiver; only
     * the home-key and recent-apps reasons dismiss the overlay.
     */
    private const val SYSTEM_DIALOG_REASON_KEY = "reason"
    private const val SYSTEM_DIALOG_REASON_HOME_KEY = "homekey"
    private const val SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps"
    /**
     * Set on every show; removal reads it, so it must keep pointing at the manager that added
     * mRootView.
     */
    lateinit var mWindowManager: WindowManager
    private lateinit var mContext: Context
    /**
     * True only between a successful addView and the matching removeView; removal checks it
     * together with the view's attach state.
     */
    private var mIsShowing = false
    /**
     * Guards mReceiver so it is registered once per show cycle and unregistered once on removal;
     * removal clears it so the next show creates and registers a new receiver.
     */
    private var hasRegisterForDissmiss = false
    /**
     * Handler() binds to the looper of the thread that first initializes this object, so that
     * thread must have a Looper; the timeout runnable runs there.
     */
    private val mHandler = Handler()
    lateinit var mRootView: FrameLayout
    private lateinit var mReceiver: DismissLoadingReceiver
    private lateinit var mEventReceiver: EventReceiver
    /**
     * Timestamp taken when the view is added, used only to log how long the window stayed up.
     */
    private var mTime: Long = 0
    /**
     * False while doPositionAni is running; removal requests during that time are deferred rather
     * than removing the view mid-animation.
     */
    private val canDismissWindow = AtomicBoolean(true)

    /**
     * Marks a removal request that arrived while canDismissWindow was false; reset on each new add
     * and checked when the positioning animation reaches its end.
     */
    @Volatile
    private var hasReceiveRemoveMessage = false

    /**
     * 8秒内未收到移除消息时，强制移除loading视图
     * */
    private val mRemoveViewRunnable = Runnable {
        LogUtils.d(TAG, "can't receive broadcast, dismiss loading view in 8s")
        // Forces dismissal to be allowed so the timeout cannot itself be deferred by an unfinished
        // positioning animation.
        canDismissWindow.compareAndSet(false, true)
        removeFullScreenLoadingView(mContext)
    }

    /**
     * 展示加载请求的全屏loading视图
     */
    @SuppressLint("WrongConstant")
    fun showFullScreenLoadingView(context: Context, routerData: RouterData, pkgName: String) {
        LogUtils.d(TAG, "showFullScreenLoadingView()")
        mContext = context
        // Cancels any pending timeout so a repeated show restarts the 8-second window instead of
        // removing the view early.
        mHandler.removeCallbacks(mRemoveViewRunnable)
        try {
            // When already showing, nothing is re-inflated, but the timeout below is still
            // re-posted, which extends how long the current view stays up.
            if (mIsShowing) {
                /*
                 * 已显示视图
                 */
            } else {
                /*
                 * 未显示
                 */
                if (!hasRegisterForDissmiss) {
                    mReceiver = DismissLoadingReceiver()
                }
                var loadingView: EffectiveAnimationView? = null
                /*
                 * 关闭loading广播
                 */
                if (!hasRegisterForDissmiss) {
                    hasRegisterForDissmiss = true
                    BroadcastUtils.registerReceiver(
                        context, mReceiver, IntentFilter(
                            "com.oplus.scanengine.dismiss.loading"
                        )
                    )
                }
                // The EventReceiver instance is reused across shows; its own flag keeps a second
                // registration from happening while it is still registered.
                if (!::mEventReceiver.isInitialized) {
                    mEventReceiver = EventReceiver()
                }
                mEventReceiver.registerReceiver(context)
                val windowParams: WindowManager.LayoutParams
                mWindowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                val defaultDisplay = mWindowManager.defaultDisplay
                val dm = DisplayMetrics()
                // Real metrics include the system bar areas, so width and height describe the
                // whole physical display in its current orientation.
                defaultDisplay.getRealMetrics(dm)
                val screenWidth = dm.widthPixels
                val screenHeight = dm.heightPixels
                val rootView: FrameLayout
                // A frame plus a rectangle selects the animated code layout; otherwise the generic
                // loading layout is used and its animation is started after the add.
                if(routerData.originByteArray != null && routerData.rect != null) {
                    LogUtils.d(TAG, "showFullScreenLoadingView layout_custom_dialog")
                    rootView = View.inflate(context, R.layout.layout_custom_dialog, null) as FrameLayout
                    handleView(rootView, routerData, pkgName, Size(screenWidth, screenHeight))
                }else {
                    LogUtils.d(TAG, "showFullScreenLoadingView accessibility_recognize_view")
                    rootView = View.inflate(context, R.layout.accessibility_recognize_view, null) as FrameLayout
                    loadingView = rootView.findViewById(R.id.full_loading_loadingView)
                }
                mRootView = rootView
                windowParams = WindowManager.LayoutParams()
                windowParams.y = CommonUtils.getStatusBarHeight(context)
                // An application overlay window needs the overlay permission to be added; without
                // it addView throws and the catch below logs it.
                windowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                windowParams.format = PixelFormat.TRANSPARENT
                // Not focusable, so key events such as back go to the window underneath; dismissal
                // therefore relies on the broadcasts and the timeout.
                windowParams.flags =
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                windowParams.flags =
                    windowParams.flags or WindowManager.LayoutParams.FLAG_FULLSCREEN;
                windowParams.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                LogUtils.d(TAG, "ready to show: ${mRootView.isAttachedToWindow}, $mIsShowing")
                // State is updated only when the add actually happens, so a failed add leaves
                // mIsShowing false.
                if (!mRootView.isAttachedToWindow) {
                    mWindowManager.addView(mRootView, windowParams)
                    mIsShowing = true
                    hasReceiveRemoveMessage = false
                    mTime = System.currentTimeMillis()
                    if (loadingView != null) {
                        showLoading(loadingView)
                    }
                }

            }
            // Posted after every call, whether or not a new view was added; if an earlier line
            // throws, the catch skips this post.
            mHandler.postDelayed(mRemoveViewRunnable, 8000L)
        } catch (e: Exception) {
            e.printStackTrace()
            LogUtils.e(
                TAG, "showFullScreenLoadingView error: $e"
            )
        }
    }

    /**
     * 展示loading
     */
    private fun showLoading(loadingView: EffectiveAnimationView) {
        // Night mode selects both the image asset folder and the JSON file; setting the animation
        // is posted to the view's queue rather than done immediately.
        loadingView.clearAnimation()
        loadingView.visibility = View.VISIBLE
        val isNight = NightModeUtils.isNightMode(loadingView.context)
        if (isNight) {
            loadingView.imageAssetsFolder = "images_night"
            loadingView.post { loadingView.setAnimation("loading_night.json"); loadingView.r() }
        } else {
            loadingView.imageAssetsFolder = "images"
            loadingView.post { loadingView.setAnimation("loading.json"); loadingView.r() }
        }
    }

    /**
     * 移除全屏 loading 页面
     */
    fun removeFullScreenLoadingView(context: Context) {
        try {
            // Dismissal is blocked during the positioning animation, so the request is only
            // recorded and doPositionAni performs it at its last frame.
            if(!canDismissWindow.get()) {
                hasReceiveRemoveMessage  = true
                LogUtils.d(TAG, "removeFullScreenLoadingView: animation is not finish, hasReceiveRemoveMessage true")
                return
            }

            LogUtils.d(TAG, "ready to remove: ${mRootView.isAttachedToWindow}, $mIsShowing")
            // Both checks make repeated calls from the timeout, the dismiss broadcast and
            // EventReceiver do nothing after the first removal; the pending timeout is not
            // cancelled here and later finds the view detached.
            if (mRootView.isAttachedToWindow && mIsShowing) {
                mWindowManager.removeView(mRootView)
                mIsShowing = false
                LogUtils.e(
                    TAG, "direct window show time: " + (System.currentTimeMillis() - mTime)
                )
                // The dismiss receiver is unregistered through the context passed to this call,
                // and the flag is cleared first so a second attempt is skipped.
                if (hasRegisterForDissmiss) {
                    hasRegisterForDissmiss = false
                    context.unregisterReceiver(mReceiver)
                }
                // Called whenever the view is removed; EventReceiver skips the call itself if it
                // is not registered.
                mEventReceiver.unregisterReceiver()
            }
        } catch (e: Exception) {
            LogUtils.e(
                TAG, "removeFullScreenLoadingView error: $e"
            )
        }
    }

    /**
     * 返回桌面、查看最近任务时移除全屏loading
     */
    private class EventReceiver : BroadcastReceiver() {
        private var mContext: Context? = null
        private var mIsRegistered = false

        override fun onReceive(context: Context, intent: Intent) {
            LogUtils.e(
                TAG, "EventReceiver onReceive, intent = " + intent
            )
            // Only close-system-dialogs broadcasts are handled; any other action is ignored.
            if (intent.getAction() != Intent.ACTION_CLOSE_SYSTEM_DIALOGS) {
                return
            }
            var reason: String? = null
            val bundle = intent.extras
            if (bundle != null) {
                reason = bundle.getString(SYSTEM_DIALOG_REASON_KEY)
            }
            // Reasons other than home key and recent apps, or a missing extras bundle, leave the
            // overlay up.
            if (reason != null && (reason == SYSTEM_DIALOG_REASON_HOME_KEY || reason == SYSTEM_DIALOG_REASON_RECENT_APPS)) {
                LogUtils.e(
                    TAG, "removeFullScreenLoadingView"
                )
                /*
                 * 直接移除
                 */
                canDismissWindow.compareAndSet(false, true)
                removeFullScreenLoadingView(context)
            }
        }

        fun registerReceiver(context: Context) {
            val intentFilter = IntentFilter()
            intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
            mContext = context
            // Only the context is refreshed when already registered, so repeated shows do not
            // register this receiver twice.
            if (!mIsRegistered) {
                mIsRegistered = true
                BroadcastUtils.registerReceiver(context, this, intentFilter)
            }
        }

        fun unregisterReceiver() {
            try {
                if (mIsRegistered) {
                    // The context saved at registration is used here because the caller passes
                    // none.
                    mContext!!.unregisterReceiver(this)
                }
            } catch (e: IllegalArgumentException) {
                LogUtils.e(
                    TAG, e.message
                )
            } finally {
                mIsRegistered = false
            }
        }
    }

    /**
     * code放大并移动到屏幕中间，同时模糊背景渐显，文案渐显
     */
    private fun doPositionAni(
        imageSize: Float,
        codeLav: LottieAnimationView,
        bgIvBlur: ImageView,
        codeTextView: TextView,
        screenWidth: Int,
        screenHeight: Int
    ) {
        bgIvBlur.visibility = View.VISIBLE
        // 1、做渐变放大
        val scale = Math.min(imageSize / codeLav.width, imageSize / codeLav.height)
        /**
         * <pre>
         *     根据中心点的偏移量来做位移， 图片中二维码的中心
         *     此时二维码大更新： 宽：imageSize, 高：imageSize
         *     二维码中心点位置：left + imageSize * 0.5,top + imageSize * 0.5
         *     目标位置： 居中且为 正方形，  宽度为imageSize
         *
         *     在目标位置中心点为  centerX：screenWidth * 0.5   centerY：screenHeight * 0.5
         *
         *     offsetX = centerX - (left + imageSize * 0.5)
         *     offsetY = centerY - (top + imageSize * 0.5)
         *
         *     x = left + offsetX
         *     y = top + offsetY
         * </pre>
         */
        val initLavWidth = codeLav.width
        val initLavHeight = codeLav.height

        LogUtils.d(
            TAG,
            "scale: $scale, imageSize: $imageSize, codeLav: ${codeLav.width}, ${codeLav.height}"
        )
        val initLeft = codeLav.left
        val initTop = codeLav.top
        val centerX = screenWidth * 0.5f
        val centerY = screenHeight * 0.5f
        // Offsets move the top-left so that an imageSize square would sit centred: screen width
        // 1080, initLeft 100 and imageSize 270 give 440 - 135 = 305, final left 405, centre 540.
        val offsetLeftCenterX = (centerX - initLeft) - imageSize * 0.5f
        val offsetTopCenterY = (centerY - initTop) - imageSize * 0.5f
        // Final text top is 60dp below half the image size, reached by sliding up a 36dp span as
        // progress grows.
        val finalCodePadding = codeLav.context.resources.getDimensionPixelOffset(R.dimen.dp_60)
        val finalTextPadding = codeLav.context.resources.getDimensionPixelOffset(R.dimen.dp_36)
        LogUtils.d(
            TAG,
            "codeLav,leftTop: ${codeLav.left}, ${codeLav.top}, offset: ${offsetLeftCenterX}, $offsetTopCenterY"
        )
        val lavLp = codeLav.layoutParams as FrameLayout.LayoutParams
        val textLp = codeTextView.layoutParams as FrameLayout.LayoutParams
        // Linear 0 to 1 over 400 ms; size, position, blur alpha and text all derive from this
        // single progress value.
        val animator = ValueAnimator.ofFloat(0f, 1f)
        animator.duration = 400
        animator.interpolator = LinearInterpolator()
        animator.addUpdateListener {
            val process = it.animatedValue as Float
            // 动画进度, 1为最后值
            // 放大
            val fixScale = 1f + (scale - 1) * process
            lavLp.width = (initLavWidth * fixScale).toInt()
            lavLp.height = (initLavHeight * fixScale).toInt()
            // 位移
            lavLp.leftMargin = (initLeft + offsetLeftCenterX * process).toInt()
            lavLp.topMargin = (initTop + offsetTopCenterY * process).toInt()
            codeLav.layoutParams = lavLp
            bgIvBlur.alpha = process
            LogUtils.d(
                TAG,
                "process: $process, lavLP: ${lavLp.width}, ${lavLp.height}, leftTop: ${lavLp.leftMargin}, ${lavLp.topMargin}"
            )
            // The text appears only in the last 40% of the run; its alpha and top margin follow
            // progress from 0.6 to 1, moving it up by finalTextPadding times progress.
            if (process > 0.6f) {
                codeTextView.visibility = View.VISIBLE
                codeTextView.alpha = process
                textLp.topMargin = (finalCodePadding + imageSize * 0.5f - finalTextPadding * process).toInt()
                codeTextView.layoutParams = textLp
            }
            /**
             * 动画播放完
             */
            if (process == 1f) {
                animator.removeAllUpdateListeners()
                canDismissWindow.compareAndSet(false, true)
                if(hasReceiveRemoveMessage) {
                    LogUtils.d(TAG, "onAnimationEnd, hasReceiveRemoveMessage, removeFullScreenLoadingView ")
                    removeFullScreenLoadingView(codeLav.context)
                }
            }
        }
        // Set before start so removals during the run are deferred; compareAndSet leaves it false
        // if it already was.
        canDismissWindow.compareAndSet(true, false)
        animator.start()
    }

    /**
     * Builds the animated layout: decodes the YUV frame, scales it to the screen, maps the code
     * rectangle into screen coordinates to place codeLav over the code, and wires the Lottie
     * listeners that start the blur and doPositionAni.
     */
    private fun handleView(
        rootView: FrameLayout,
        routerData: RouterData, pkgName: String,
        screenSize: Size
    ) {
        val context = rootView.context
        val codeLav: LottieAnimationView = rootView.findViewById(R.id.lav_code)!!
        val textCoding: TextView = rootView.findViewById(R.id.text_coding)!!
        val lavLp = codeLav.layoutParams as FrameLayout.LayoutParams
        var rect: Rect = routerData.rect as Rect
        val originBitmap: ByteArrayEntity = routerData.originByteArray as ByteArrayEntity
        var width = screenSize.width
        var height: Int = screenSize.height
        // Final edge length of the code view after doPositionAni enlarges it.
        val triPathWidth = context.resources.getDimension(R.dimen.dp_90)

        val bgIvPrevious: ImageView = rootView.findViewById(R.id.iv_background)!!
        val bgBlur: ImageView =rootView.findViewById(R.id.iv_background_blur)!!
        val bgGray: ImageView =rootView.findViewById(R.id.iv_background_gray)!!


        var bgmBitmap = ImageUtil.yuv2Bitmap(
            context,
            originBitmap.byteArray,
            originBitmap.height,
            originBitmap.width
        )

        codeLav.visibility = View.GONE
        LogUtils.d(
            TAG,
            "handleView, screen: $width, $height, bgmBitmap =${bgmBitmap?.width},${bgmBitmap?.height}, rect: ${rect}"
        )
        // The rectangle is scaled by the same factor as the bitmap so it stays on the code: factor
        // 1.5 turns left 200 into 300.
        var factor: Float = 1f
        if(bgmBitmap != null) {
            factor = ImageUtil.calculateScaleFactor(bgmBitmap, width, height)
            bgmBitmap = ImageUtil.scaleBitmap(bgmBitmap, factor)
            rect = Rect((rect.left * factor).toInt(), (rect.top * factor).toInt(),
                (rect.right * factor).toInt(), (rect.bottom * factor).toInt())
            LogUtils.d(TAG, "handleView scale= $factor, bgmBitmap= ${bgmBitmap?.width},${bgmBitmap?.height}, rect: ${rect}")
        }

        bgIvPrevious.setImageBitmap(bgmBitmap)

        var marginStartRander = 0f
        var marginTopRander = 0f

        lavLp.width = rect.width()
        lavLp.height = rect.height()
        // Half of the space left around the bitmap is added to the rectangle: screen width 1080
        // and bitmap width 1000 add 40 px to rect.left.
        marginStartRander = (width - bgmBitmap!!.width) * 0.5f
        marginTopRander =(height - bgmBitmap!!.height) * 0.5f
        lavLp.leftMargin = (rect.left + marginStartRander).toInt()
        lavLp.topMargin = (rect.top + marginTopRander).toInt()

        LogUtils.d(
            TAG,
            "codeLayoutParams leftMargin: ${lavLp.leftMargin}, ${lavLp.topMargin}"
        )
        /*
         * loading 动画进度是否更新一次，防止一直更新
         */
        var hasDoPosition = false
        codeLav.addAnimatorUpdateListener {
            val process = it.animatedValue as Float
            LogUtils.d(
                TAG, "codeLav process: $process"
            )
            // Starts once the Lottie progress passes 0.18; the blurred copy is loaded into bgBlur,
            // and doPositionAni fades it in through its alpha.
            if (process > 0.18f && !hasDoPosition) {
                hasDoPosition = true
                Glide.with(context).load(bgmBitmap).apply(
                    RequestOptions.bitmapTransform(
                        BlurTransformation(20, 8)
                    )
                ).into(bgBlur)

                doPositionAni(
                    triPathWidth,
                    codeLav,
                    bgBlur,
                    textCoding,
                    width,
                    height
                )

            }
        }

        codeLav.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animator: Animator) {
                LogUtils.d(TAG, "codeLav onAnimationStart")
            }

            // After the first full play the animation restarts and repeats without end from frame
            // 127, so the remaining frames loop until the window is removed.
            override fun onAnimationEnd(animator: Animator) {
                LogUtils.d(TAG, "codeLav onAnimationEnd")
                codeLav.pauseAnimation()
                /*
                 * 从127帧开始循环播放
                 */
                codeLav.setRepeatCount(ValueAnimator.INFINITE)
                codeLav.setMinFrame(127)
                codeLav.playAnimation()
            }
            override fun onAnimationCancel(animator: Animator) {
                LogUtils.d(TAG, "codeLav onAnimationCancel")
            }
            override fun onAnimationRepeat(animator: Animator) {
                LogUtils.d(TAG, "codeLav onAnimationRepeat")
            }
        })
        /* 单个码时 渐变出现灰色背景 后显示lav*/
        if (routerData.codeCount == 1) {
            bgGray.alpha = 0f
            bgGray.visibility = View.VISIBLE
            val animator = ValueAnimator.ofFloat(0f, 1f)
            animator.duration = 250
            animator.addUpdateListener {
                val process = it.animatedValue as Float
                bgGray.alpha = process
                if (process == 1f) {
                    codeLav.visibility = View.VISIBLE
                    codeLav.playAnimation()
                }
            }
            animator.start()
        } else {
            bgGray.visibility = View.VISIBLE
            codeLav.visibility = View.VISIBLE
            codeLav.playAnimation()
        }
    }
}
