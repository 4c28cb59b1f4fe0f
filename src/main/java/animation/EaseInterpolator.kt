package animation

import android.view.animation.PathInterpolator

/** The common "ease" timing curve: a gentle start, a quick middle and a soft stop. */
class EaseInterpolator : PathInterpolator(0.25f, 0.1f, 0.25f, 1f)
