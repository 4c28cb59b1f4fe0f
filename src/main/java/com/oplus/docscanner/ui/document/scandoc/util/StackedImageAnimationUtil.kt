/*
 * Builds a stack of up to three document thumbnails inside a FrameLayout and animates them in only
 * after every load has finished. The load method creates one view per path in back-to-front order,
 * adds each to the container, sets its elevation after a post, and starts a Glide load whose
 * listener bumps a shared counter on success or failure. When the counter reaches the image count,
 * each view fades in and turns to its angle. The frontmost view gets a touch listener that fires
 * the click callback only for touches inside its drawn content. Every ImageView child of the
 * container then springs from 1.05 to 0.85 scale.
 */
package com.oplus.docscanner.ui.document.scandoc.util

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.signature.ObjectKey
import app.log.DocScannerLog
import anim.ShadowInterpolator
import android.animation.TimeInterpolator
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce
import resources.DimenResources
import java.io.File
import kotlin.math.min

/**
 * 层叠图片动画效果工具类
 */ 
object StackedImageAnimationUtil {
    
    // 动画参数常量
    private val ONE_IMAGE_ROTATIONS = floatArrayOf(0f)
    /**
     * Angles are indexed by position in the path list: the first path stays at 0°, the second
     * turns 2.5° and the third 5°, fanning out behind it.
     */
    private val TWO_IMAGE_ROTATIONS = floatArrayOf(0f, 2.5f)
    private val THREE_IMAGE_ROTATIONS = floatArrayOf(0f, 2.5f, 5f)
    
    /**
     * 创建层叠图片动画效果
     */
    fun load(
        container: FrameLayout,
        paths: List<String>,
        fragment: Fragment,
        onTopImageClick: (() -> Unit)?
    ) {
        // An empty list or a fragment with no context leaves the container untouched.
        if (paths.isEmpty()) return
        
        val ctx = fragment.context ?: return
        // Five paths, for example, use only the first three, so count is always 1 to 3 from here
        // on.
        val images = paths.take(3) // 最多显示3张图片
        val count = images.size
        
        val rotations = getRotationsForCount(count)
        // For three images the order is [2, 1, 0]: image 2 is added first and sits at the bottom,
        // and image 0 is added last and becomes the top view.
        val drawOrder = getDrawOrder(count)
        val interpolator = ShadowInterpolator()
        
        // These locals are captured by every Glide callback below; each info entry and
        // topImageView are set before that view's load starts, so when the final callback makes
        // loadedCount equal count, the list is complete.
        var loadedCount = 0
        var topImageView: ImageView? = null
        val imageViewInfos = mutableListOf<Triple<ImageView, Pair<Float, Int>, Int>>()
        
        // 为每张图片创建ImageView
        drawOrder.forEachIndexed { orderIndex, index ->
            val imagePath = images[index]
            val rotation = rotations[index]
            
            // Alpha 0, rotation 0 and scale 1.05 are the start values that the entrance and spring
            // animations move away from.
            val imageView = ShadowImageView(ctx)
            // 8dp at density 3 gives 24px of padding, truncated by toInt.
            val padding = dpToPx(container, 8f).toInt()
            imageView.apply {
                layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    android.view.Gravity.CENTER
                )
                scaleType = ImageView.ScaleType.FIT_CENTER
                this.scaleX = 1.05f
                this.scaleY = 1.05f
                alpha = 0f
                this.rotation = 0f
                setPadding(padding, padding, padding, padding)
                // 开启硬件层
                setLayerType(View.LAYER_TYPE_HARDWARE, null)
            }
            // 允许阴影溢出绘制区域，避免容器边界裁剪
            container.clipToPadding = false
            container.clipChildren = false

            DocScannerLog.debug(
                "StackedImageAnimation",
                "Shadow set for imageView on creation, orderIndex=$orderIndex, elevation=${imageView.elevation}"
            )
            container.addView(imageView)
            
            // 设置初始Z轴位置
            imageView.post {
                // Posted so it runs after the view is attached; a higher orderIndex gets a higher
                // elevation, so later-added views cast stronger shadows.
                setStackElevation(container, imageView, orderIndex)
            }
            
            // 记录最后一张图片
            if (orderIndex == drawOrder.lastIndex) {
                topImageView = imageView
            }
            
            // 收集动画信息
            imageViewInfos.add(Triple(imageView, Pair(rotation, index), orderIndex))
            
            // 加载图片
            loadImageWithGlide(fragment, imagePath, container, imageView) {
                // Also reached on a failed load, so one bad file does not stop the animation for
                // the others.
                loadedCount++
                DocScannerLog.debug("StackedImageAnimation", "image loaded: $loadedCount/$count")
                if (loadedCount == count) {
                    // 所有图片加载完成，开始动画
                    DocScannerLog.debug("StackedImageAnimation", "all images loaded, starting animation")
                    // rotData.second is the path index and sets the start delay, so image 0 starts
                    // at 0 ms and image 2 at 160 ms.
                    imageViewInfos.forEach { (iv, rotData, _) ->
                        animateImageAppearance(iv, rotData.first, interpolator, rotData.second)
                    }
                    // 为最上层图片设置点击监听
                    topImageView?.let { setupTopImageTouch(it, onTopImageClick) }
                    // 层叠效果缩放动画
                    startScaleAnimation(container, ctx)
                }
            }
        }
    }
    
    /**
     * 获取图片数量对应的旋转角度
     */
    private fun getRotationsForCount(imageCount: Int): FloatArray {
        // Counts above three never arrive because of take(3), and zero is stopped by the early
        // return.
        return when (imageCount) {
            1 -> ONE_IMAGE_ROTATIONS
            2 -> TWO_IMAGE_ROTATIONS
            else -> THREE_IMAGE_ROTATIONS
        }
    }
    
    /**
     * 获取绘制顺序
     */
    @JvmStatic
    private fun getDrawOrder(imageCount: Int): List<Int> {
        return when (imageCount) {
            1 -> listOf(0)
            2 -> listOf(1, 0) // 第二张先绘制，第一张后绘制（包含第一张）
            else -> listOf(2, 1, 0) // 第三张先绘制，第二张次之，第一张最后（包含第一二张）
        }
    }
    
    /**
     * dp转px
     */
    @JvmStatic
    private fun dpToPx(container: FrameLayout, dp: Float): Float {
        // For example, 4dp at density 2.75 gives 11px.
        val density = container.resources.displayMetrics.density
        return dp * density
    }
    
    /**
     * 检查点击坐标是否在图片实际内容区域内
     */
    @JvmStatic
    private fun isPointInImageBounds(imageView: ImageView, x: Float, y: Float): Boolean {
        // Returns false until a drawable is set and the view has been laid out.
        val drawable = imageView.drawable ?: return false

        val viewWidth = imageView.width.toFloat()
        val viewHeight = imageView.height.toFloat()

        if (viewWidth <= 0 || viewHeight <= 0) return false

        val originalWidth = drawable.intrinsicWidth.toFloat()
        val originalHeight = drawable.intrinsicHeight.toFloat()

        if (originalWidth <= 0 || originalHeight <= 0) return false

        // Fit-center math: a 300x400 view showing a 600x600 drawable gives scale 0.5, so the
        // content is 300x300 with top 50 and bottom 350.
        val scale = min(viewWidth / originalWidth, viewHeight / originalHeight)
        val scaledWidth = originalWidth * scale
        val scaledHeight = originalHeight * scale

        val left = (viewWidth - scaledWidth) / 2f
        val top = (viewHeight - scaledHeight) / 2f
        val right = left + scaledWidth
        val bottom = top + scaledHeight

        val centerX = viewWidth / 2f
        val centerY = viewHeight / 2f

        var adjustedX = x
        var adjustedY = y
        // 考虑 scaleX/scaleY 的影响 (1.05f)
        val scaleX = imageView.scaleX
        val scaleY = imageView.scaleY

        // 将触摸坐标转换为相对于缩放中心的坐标
        val scaledX = (adjustedX - centerX) / scaleX + centerX
        val scaledY = (adjustedY - centerY) / scaleY + centerY

        adjustedX = scaledX
        adjustedY = scaledY

        // 使用调整后的坐标进行边界检查
        val isInBounds = adjustedX >= left && adjustedX <= right && adjustedY >= top && adjustedY <= bottom

        DocScannerLog.debug(
            "StackedImageAnimation",
            "isPointInImageBounds: x=$x, y=$y, normalized=($adjustedX, $adjustedY), bounds=($left, $top, $right, $bottom), scaleX=$scaleX, scaleY=$scaleY, result=$isInBounds"
        )
        return isInBounds
    }
    
    /**
     * 设置层叠效果的elevation和z层级
     * 通过修改View的elevation调整阴影强度，通过z轴控制层叠显示
     */
    @JvmStatic
    private fun setStackElevation(container: FrameLayout, imageView: ImageView, orderIndex: Int) {
        // At density 2, orderIndex 2 gives an elevation of 12+2*8=28px and z = 28+2*8 = 44px;
        // orderIndex 0 gives 12px for both.
        val elevationStep = dpToPx(container, 4f)  // 每层递增的elevation
        val baseElevation = dpToPx(container, 6f)   // 基础elevation
        
        // 计算最终的elevation值 - 层级越高阴影越强
        val targetElevation = baseElevation + (orderIndex * elevationStep)

        // 设置基础elevation（影响阴影）
        imageView.elevation = targetElevation

        // 如果是ShadowImageView，同时设置shadowElevation
        if (imageView is ShadowImageView) {
            imageView.setShadowElevation(targetElevation)
        }

        // 设置Z层级用于绘制顺序（层叠显示）
        imageView.z = targetElevation + (kotlin.math.max(orderIndex, 0) * elevationStep)
    }
    
    /**
     * 使用Glide加载图片
     */
    @JvmStatic
    private fun loadImageWithGlide(
        fragment: Fragment, 
        imagePath: String, 
        container: FrameLayout, 
        imageView: ImageView,
        onLoaded: () -> Unit
    ) {
        // 使用Glide加载图片到ImageView
        val cornerRadius = container.resources.getDimensionPixelSize(DimenResources.cornerRadius)
        val blurRadius = cornerRadius
        val blurOptions = RequestOptions()
            .transform(CenterCrop(), RoundedCorners(blurRadius))
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)

        // Keying the cache on lastModified makes a file rewritten at the same path load fresh;
        // File.lastModified returns 0 for a missing file.
        val imageFile = File(imagePath)
        Glide.with(fragment)
            .load(imageFile)
            .signature(ObjectKey(imageFile.lastModified()))
            .apply(blurOptions)
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>,
                    isFirstResource: Boolean
                ): Boolean {
                    DocScannerLog.error("StackedImageAnimation", "glide load failed: $imagePath, error=${e?.localizedMessage}")
                    onLoaded()
                    // Returning false lets Glide go on to update the target as usual; onLoaded
                    // still counts this image.
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable,
                    model: Any,
                    target: Target<Drawable>?,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    DocScannerLog.debug("StackedImageAnimation", "loaded: $imagePath, ${resource.intrinsicWidth}x${resource.intrinsicHeight}")
                    onLoaded()
                    return false
                }
            })
            .into(imageView)
    }
    
    /**
     * 设置ImageView的触摸监听器
     */
    @SuppressLint("ClickableViewAccessibility")
    @JvmStatic
    private fun setupTopImageTouch(imageView: ImageView, onTopImageClick: (() -> Unit)?) {
        // With a null callback no listener is set and the view stays non-clickable.
        if (onTopImageClick == null) return

        // The listener returns false for ACTION_DOWN, so the view itself must be clickable to
        // consume the down event; otherwise the later ACTION_UP would never reach this listener.
        imageView.isClickable = true
        imageView.isFocusable = true

        imageView.setOnTouchListener { view, event ->
            onTopImageTouch(onTopImageClick, view, event)
        }
    }

    /**
     * 处理ImageView的触摸事件
     */
    @JvmStatic
    private fun onTopImageTouch(
        onTopImageClick: () -> Unit,
        view: View,
        event: MotionEvent
    ): Boolean {
        // Only ACTION_UP can trigger the click; every other action returns false and falls through
        // to the view's own handling.
        return when (event.action) {
            MotionEvent.ACTION_UP -> {
                // The cast holds because this listener is attached only to the top ImageView.
                val imageView = view as ImageView
                // 检查点击是否在图片实际内容区域内
                if (isPointInImageBounds(imageView, event.x, event.y)) {
                    DocScannerLog.debug("StackedImageAnimation", "Top image clicked within bounds")
                    onTopImageClick()
                    true // 消费事件
                } else {
                    // 点击在图片外部，不消费事件
                    DocScannerLog.debug("StackedImageAnimation", "Touch event outside image bounds")
                    false
                }
            }
            else -> false
        }
    }
    
    /**
     * 为图片添加入场动画效果
     */
    @JvmStatic
    private fun animateImageAppearance(
        imageView: ImageView, 
        rotation: Float, 
        interpolator: TimeInterpolator, 
        i: Int
    ) {
        // Each view fades to full opacity and turns to its angle over 600 ms, with a start delay
        // of 80 ms per path index.
        imageView.animate()
            .alpha(1f)
            .rotation(rotation)
            .setDuration(600)
            .setStartDelay(i * 80L)
            .setInterpolator(interpolator)
            .start()    
    }
    
    /**
     * 层叠效果缩放动画
     */
    @JvmStatic
    private fun startScaleAnimation(container: FrameLayout, context: Context) {
        val imageViewCount = container.childCount

        for (i in 0 until imageViewCount) {
            // Non-ImageView children are skipped.
            val imageView = container.getChildAt(i) as? ImageView ?: continue
            // A bounce of 0.35 over a 0.5 s response: stiffness (2π / 0.5)², damping 1 - 0.35.
            val springForce = SpringForce().setStiffness(158f)
                .setDampingRatio(0.65f)

            // Both animations use the same SpringForce instance, so the finalPosition writes below
            // both set that one shared object.
            val scaleXAnim = SpringAnimation(imageView, DynamicAnimation.SCALE_X, 0.85f)
                .setSpring(springForce)
            val scaleYAnim = SpringAnimation(imageView, DynamicAnimation.SCALE_Y, 0.85f)
                .setSpring(springForce)

            // A start value of 1.05 matches the creation scale, so the spring begins without a
            // jump.
            scaleXAnim.setStartValue(1.05f)
            scaleYAnim.setStartValue(1.05f)

            scaleXAnim.spring.finalPosition = 0.85f
            scaleYAnim.spring.finalPosition = 0.85f

            // The spring is treated as settled once changes fall below 0.002 of scale.
            scaleXAnim.setMinimumVisibleChange(0.002f)
            scaleYAnim.setMinimumVisibleChange(0.002f)

            scaleXAnim.start()
            scaleYAnim.start()

            DocScannerLog.debug("wren", "startScaleAnimation: imageView=$i, from=1.05 to=0.85")
        }
    }
}
