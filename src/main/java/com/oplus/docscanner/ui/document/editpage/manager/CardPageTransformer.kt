/*
 * Animates ViewPager2 pages as cards: each page is scaled about its centre by 10% less per unit of
 * distance from the current position, and lowered in elevation so nearer pages draw on top. It is
 * also shifted toward the centre by a pixel offset per unit, which is read from app resources
 * once. setTranslationEffect switches that shift for frames drawn afterwards.
 */
package com.oplus.docscanner.ui.document.editpage.manager

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import appcontext.AppContextHolder
import uiresources.DimenResources
import kotlin.math.abs

/**
 * description: 卡片形式的滑动动画
 */
class CardPageTransformer : ViewPager2.PageTransformer {

    // 默认启用位移效果
    private var translationEnabled = true

    companion object {
        // 每单位位置的页面位移
        private val translationOffset = AppContextHolder.getAppContext().resources.getDimensionPixelSize(DimenResources.card_translation_offset)
    }

    override fun transformPage(page: View, position: Float) {
        // 阴影随位置变化，离中心越远层级越低
        page.elevation = -abs(position)

        // 定义页面宽度
        val pageWidth = page.width
        // 定义中心轴
        page.pivotY = (page.height / 2).toFloat()
        page.pivotX = (pageWidth / 2).toFloat()

        if (position <= 0f) {
            // 左侧页面随位置缩小，每单位位置缩小10%
            val alpha = 1.0f + (0.1f * position)
            // Both branches work out to 1 - 0.1*|position|, so a position of -0.5 gives a scale of
            // 0.95.
            page.scaleX = alpha
            page.scaleY = alpha
        } else if (position > 0) {
            // 右侧页面随位置缩小，每单位位置缩小10%
            val alpha = 1.0f - (0.1f * position)
            page.scaleX = alpha
            page.scaleY = alpha
        }
        // 动态位移页面
        if (translationEnabled) {
            // The negative sign moves a page at +1 left by translationOffset, so neighbours
            // overlap the centre card.
            page.translationX = -translationOffset * position
        }
        // 只有接近居中的页面可点击
        page.isClickable = abs(position) < 0.5f
    }

    fun setTranslationEffect(enabled: Boolean) {
        translationEnabled = enabled
    }
}
