package accessibility

import android.view.View
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.Button

object AccessibilityUtils {
    /** Accessibility services announce the view as a button, reading its own text. */
    fun setButtonRole(view: View?) {
        view?.accessibilityDelegate = object : View.AccessibilityDelegate() {
            override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfo) {
                super.onInitializeAccessibilityNodeInfo(host, info)
                info.className = Button::class.java.name
            }
        }
    }
}
