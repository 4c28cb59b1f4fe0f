package view.tags

import android.view.View
import android.view.ViewGroup
import androidx.core.view.allViews
import androidx.core.view.children

private val tagKey = ViewTagIds.stateTag

private val flagKey = ViewTagIds.flagTag

fun View.clearViewTree() {
    // allViews covers this view and every descendant. clearGroupTree below reaches only direct
    // children.
    for (child in allViews) {
        getOrCreateTag(child).clear()
    }
}

fun ViewGroup.clearGroupTree() {
    for (child in children) {
        getOrCreateTag(child).clear()
    }
}

// Returns the state stored in the view's tag, creating and storing it on first access
private fun getOrCreateTag(view: View): ViewTagState {
    return (view.getTag(tagKey) as ViewTagState?) ?: ViewTagState().also {
        view.setTag(tagKey, it)
    }
}

fun View.setFlag(b: Boolean) {
    setTag(flagKey, b)
}
