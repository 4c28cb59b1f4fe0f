/*
 * Base RecyclerView holder for search result cards; subclasses fill it in through `bindData`. It
 * offers helpers for HTML key/value snippets, for text views that hide when blank, for a logged
 * fade-in, and for Glide picture loading. For a picture, `loadPicture` clears the previous
 * `PictureLoadTarget` and stores a new one bound to the views. Glide then calls that target, which
 * sets the bitmaps and visibility and calls back into the holder's `applyBlurEffect` for the
 * background view.
 */
package app.scanner.holder

import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.RenderEffect
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.oplus.scanner.common.utils.TimeLogger
import com.oplus.scanner.common.utils.AppLog
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import interpolator.FadeInterpolator
import res.ids.DimenIds
import res.ids.DrawableIds

abstract class BaseSearchViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    protected val context: Context = itemView.context
    /**
     * Built once per holder: each loaded bitmap is center-cropped, then its corners are rounded by
     * the dimension truncated to whole pixels.
     */
    private var requestOptions: RequestOptions = RequestOptions.bitmapTransform(
        MultiTransformation(
            CenterCrop(),
            RoundedCorners(context.resources.getDimension(DimenIds.pictureCornerRadius).toInt()),
        ),
    )

    /**
     * Kept so a rebind of this recycled holder can cancel the earlier request before a stale image
     * lands on the reused views.
     */
    private var pictureTarget: PictureLoadTarget? = null

    abstract fun bindData(data: Any, searchId: String?)

    /**
     * Returns "" unless both parts are non-empty; otherwise it returns two font-tagged spans
     * joined by a full-width colon and ending in `<br/>`, so consecutive pairs fall on separate
     * lines once parsed as HTML.
     */
    protected fun formatKeyValue(type: String, text: String): String {
        return if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(text)) {
            "<font color='#8c000000'>$type：</font>" +
                "<font color='#8c000000'>$text</font><br/>"
        } else {
            ""
        }
    }

    protected fun setTrimmedText(component: TextView, value: String?) {
        if (value != null) {
            // Drops all characters up to the space character from both ends, so "  \n" becomes
            // empty and the view is hidden.
            val trimmed = value.trim { it <= ' ' }
            if (TextUtils.isEmpty(trimmed)) {
                component.visibility = View.GONE
            } else {
                component.text = trimmed
                component.visibility = View.VISIBLE
            }
        } else {
            component.visibility = View.GONE
        }
    }

    @SuppressLint("CheckResult")
    protected fun loadPicture(
        picView: ImageView,
        picBackgroundView: ImageView,
        baiduLogoView: ImageView,
        picContainer: FrameLayout,
        imageUrl: String?,
    ) {
        // `TextUtils.isEmpty` is true for both null and "", and both take the hide branch.
        if (!TextUtils.isEmpty(imageUrl)) {
            // The load is skipped when the hosting activity is destroyed or finishing, leaving the
            // views as they are.
            if (context is Activity &&
                (context.isDestroyed || context.isFinishing)
            ) {
                return
            }
            // Cancels the earlier request so its callbacks no longer write into these views.
            pictureTarget?.let { Glide.with(itemView.context).clear(it) }
            val target = PictureLoadTarget(imageUrl, picContainer, baiduLogoView, picView, picBackgroundView, this)
            pictureTarget = target
            Glide.with(itemView.context)
                .asBitmap()
                .load(imageUrl)
                .apply(requestOptions)
                .placeholder(DrawableIds.pictureDefault)
                .into(target)
        } else {
            // With no URL, any pending load is cancelled and the picture area and logo are hidden.
            pictureTarget?.let { Glide.with(itemView.context).clear(it) }
            picContainer.visibility = View.GONE
            baiduLogoView.visibility = View.GONE
        }
    }

    protected fun fadeIn(animateView: View, duration: Long) {
        TimeLogger.startTiming("startAnimate", "start")
        // The view's alpha is set to 0 when the animation starts, so it becomes fully visible only
        // when the animation ends.
        val alpha = ObjectAnimator.ofFloat(animateView, "alpha", 0f, 1f)
        val animatorSet = AnimatorSet()
        animatorSet.duration = duration
        animatorSet.interpolator = FadeInterpolator()
        animatorSet.playTogether(alpha)
        // Logs the time since `startTiming` at the animation's start and again at its end.
        animatorSet.addListener(AnimationLogListener())
        animatorSet.start()
    }

    class AnimationLogListener : AnimatorListenerAdapter() {
        override fun onAnimationStart(animation: Animator) {
            TimeLogger.logElapsed("startAnimate", "onAnimationStart")
        }

        override fun onAnimationEnd(animation: Animator) {
            TimeLogger.logElapsed("startAnimate", "onAnimationEnd")
        }
    }

    private fun applyBlurEffect(view: ImageView) {
        // Blurs with a radius of 300 on both axes and clamps the edges; `RenderEffect` needs API
        // level 31 or later.
        val renderEffect = RenderEffect.createBlurEffect(
            300f,
            300f,
            Shader.TileMode.CLAMP,
        )
        view.setRenderEffect(renderEffect)
    }

    /**
     * Glide target for one `loadPicture` call; it holds the views that the callbacks update.
     */
    class PictureLoadTarget(
        private val imageUrl: String?,
        private val container: FrameLayout,
        private val baiduLogoView: ImageView,
        private val picView: ImageView,
        private val picBackgroundView: ImageView,
        private val holder: BaseSearchViewHolder,
    ) : CustomTarget<Bitmap>() {
        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            AppLog.logDebug(TAG, "loadImage onResourceReady imageUrl=$imageUrl")
            // Width over height: 400×200 gives 2 and uses `CENTER_CROP`, while 200×400 gives 0.5
            // and a square gives 1, and both of those use `FIT_CENTER`.
            val aspectRatio = resource.width.toFloat() / resource.height

            if (aspectRatio > 1) {
                picView.scaleType = ImageView.ScaleType.CENTER_CROP
            } else {
                picView.scaleType = ImageView.ScaleType.FIT_CENTER
            }
            picView.setImageBitmap(resource)
            // The same bitmap is drawn sharp in front and blurred behind, forming the backdrop.
            picBackgroundView.setImageBitmap(resource)
            holder.applyBlurEffect(picBackgroundView)

            // The container and logo become visible only after a bitmap arrives.
            container.visibility = View.VISIBLE
            baiduLogoView.visibility = View.VISIBLE
        }

        override fun onLoadCleared(placeholder: Drawable?) {
            // Glide calls this on clear; the views must drop the bitmap because Glide may reuse
            // it.
            picView.setImageDrawable(placeholder)
            picBackgroundView.setImageDrawable(placeholder)
        }

        override fun onLoadFailed(errorDrawable: Drawable?) {
            AppLog.logError(TAG, "loadImage onLoadFailed imageUrl=$imageUrl")
            // A failed load hides both the picture area and the logo.
            container.visibility = View.GONE
            baiduLogoView.visibility = View.GONE
        }
    }

    companion object {
        private const val TAG = "AViewHolder"
    }
}
