// Stand-in for the UI kit's shadow interpolator: an ease-out curve for panel and shadow animations.
package anim

import android.view.animation.PathInterpolator

open class ShadowInterpolator : PathInterpolator(0.3f, 0f, 0.1f, 1f)
