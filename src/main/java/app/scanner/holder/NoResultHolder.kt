/*
 * Plays a Lottie animation for the no-result state, picking the night or light asset from the
 * current night mode. Playback starts from a message posted to the view after construction.
 * restartAnimation cancels any running animation and then posts again, so the new asset is set and
 * played in a later message.
 */
package app.scanner.holder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.oplus.scanner.ui.panel.PanelIdResources
import nightmode.NightModeUtils

class NoResultHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val animationView: LottieAnimationView = itemView.findViewById(PanelIdResources.noResultAnimation)

    init {
        animationView.post {
            restartAnimation()
        }
    }

    private fun restartAnimation() {
        animationView.run {
            if (isAnimating) cancelAnimation()
            post {
                val lottieFileName = if (NightModeUtils.isNightMode(context)) {
                    "no_detect_result_night.json"
                } else {
                    "no_detect_result_light.json"
                }
                setAnimation(lottieFileName)
                playAnimation()
            }
        }
    }
}
