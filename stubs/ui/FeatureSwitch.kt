// Stand-in for the UI kit's panel-style helper e(view, level), which gives a sheet's container the
// kit's raised look of the given level; here the level becomes that many dp of elevation.
package ui

import android.view.View

object FeatureSwitch {

    fun e(view: View, level: Int) {
        view.elevation = level * view.resources.displayMetrics.density
    }
}
