package interpolator

import android.view.animation.PathInterpolator

/** The ease of a fade: starts gently and ends gently. */
class FadeInterpolator : PathInterpolator(0.33f, 0f, 0.67f, 1f)
