package interpolators

import android.view.animation.PathInterpolator

/** The ease of a view that moves or fades in: a quick start that settles slowly. */
class MoveEaseInterpolator : PathInterpolator(0.3f, 0f, 0.1f, 1f)
