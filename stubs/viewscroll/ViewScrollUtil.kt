// Stand-in for the UI kit's scroll helper that moves a view's content through the vendor system's
// scroll path; here the view's own scrollTo does it (only called on the vendor system, see DeviceUtil).
package viewscroll

import android.view.View

object ViewScrollUtil {
    @JvmStatic
    fun scrollToY(view: View, y: Int) {
        view.scrollTo(view.scrollX, y)
    }
}
