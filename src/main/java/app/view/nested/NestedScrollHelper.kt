/*
 * Routes a parent's unconsumed vertical nested-scroll distance to one of its children, tracking
 * one child for touch scrolls and one for non-touch scrolls. startNestedScroll picks the child for
 * a type, dispatchNestedScroll forwards the distance to it, and the stop methods clear it.
 * Dispatch does nothing until setEnabled(true) has been called and a child has been picked for
 * that type. startNestedScroll can pick a child even while the helper is disabled.
 */
package app.view.nested

import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat

class NestedScrollHelper {
    private val parent: ViewGroup
    private var primaryChild: View? = null
    private var secondaryChild: View? = null
    private var enabled = false

    constructor(parent: ViewGroup) {
        this.parent = parent
    }

    private fun getChildByType(type: Int): View? {
        // Any type other than touch or non-touch maps to no child, and setChildByType ignores it.
        if (type == ViewCompat.TYPE_TOUCH) {
            return primaryChild
        } else if (type == ViewCompat.TYPE_NON_TOUCH) {
            return secondaryChild
        }
        return null
    }

    private fun setChildByType(type: Int, child: View?) {
        if (type == ViewCompat.TYPE_TOUCH) {
            primaryChild = child
        } else if (type == ViewCompat.TYPE_NON_TOUCH) {
            secondaryChild = child
        }
    }

    fun dispatchNestedScroll(dyUnconsumed: Int, consumed: IntArray?, type: Int): Boolean {
        if (!enabled) {
            return false
        }
        val child = getChildByType(type) ?: return false
        if (dyUnconsumed != 0) {
            // A null array is replaced by a scratch one, and both slots are zeroed so only the
            // child's write counts. Example: dyUnconsumed 30 with the child writing 12 into slot 1
            // returns true.
            val requestedConsumed = consumed ?: IntArray(2)
            requestedConsumed[0] = 0
            requestedConsumed[1] = 0
            // A picked child is always a NestedScrollableChild, because startNestedScroll checks
            // this before storing it.
            if (child is NestedScrollableChild) {
                child.dispatchNestedScroll(dyUnconsumed, requestedConsumed, type)
            }
            // Only vertical consumption decides the result; whatever the child writes to slot 0 is
            // ignored.
            if (requestedConsumed[1] != 0) {
                return true
            }
        }
        return false
    }

    fun hasActiveChild(type: Int): Boolean {
        return getChildByType(type) != null
    }

    fun setEnabled(nestedScrollingEnabled: Boolean) {
        // Any call made while enabled, including setEnabled(true), clears the touch child; the
        // non-touch child is kept.
        if (enabled) {
            stopNestedScroll()
        }
        enabled = nestedScrollingEnabled
    }

    fun startNestedScroll(type: Int): Boolean {
        // An existing child for this type is kept without scanning the children again.
        if (hasActiveChild(type)) {
            return true
        }
        val childCount = parent.childCount
        // The first child in index order that can nested-scroll is picked.
        for (i in 0 until childCount) {
            val currentChild = parent.getChildAt(i)
            if (currentChild is NestedScrollableChild &&
                currentChild.canNestedScroll()
            ) {
                setChildByType(type, currentChild)
                return true
            }
        }
        return false
    }

    fun stopNestedScroll() {
        // Only the touch child is cleared; stopNestedScrollType is needed to clear the non-touch
        // child.
        stopNestedScrollType(ViewCompat.TYPE_TOUCH)
    }

    fun stopNestedScrollType(type: Int) {
        if (getChildByType(type) != null) {
            setChildByType(type, null)
        }
    }

    companion object
}
