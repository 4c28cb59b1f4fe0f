/*
 * A Lottie speaker animation that, when inflated from XML, loads the night or light asset
 * depending on night mode and rests on frame 65 until played. The mode is read only once, in
 * onFinishInflate, so a view built in code gets no animation from this class.
 */
package com.oplus.scanner.unit.translate.widget

import android.content.Context
import android.util.AttributeSet
import com.airbnb.lottie.LottieAnimationView
import nightmode.NightModeUtils

/**
 *@Description 动态语音控件，兼容夜间模式
 */
class LanguageSpeakerToggle @JvmOverloads constructor(
        context: Context,
        attributes: AttributeSet? = null,
        defStyleAttr: Int = 0
) : LottieAnimationView(context, attributes, defStyleAttr) {

    companion object {
        private const val NIGHT_ANIMATION_NAME = "speaker_volume_night.json"
        private const val LIGHT_ANIMATION_NAME = "speaker_volume_light.json"
        private const val ANIMATION_FRAME = 65
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        //根据夜间模式切换动画
        if (NightModeUtils.isNightMode(context)) {
            setAnimation(NIGHT_ANIMATION_NAME)
        } else {
            setAnimation(LIGHT_ANIMATION_NAME)
        }
        //设置默认展示的帧
        setFrame(ANIMATION_FRAME)
    }
}
