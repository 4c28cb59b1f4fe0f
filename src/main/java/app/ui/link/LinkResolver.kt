package app.ui.link

import android.view.View

/**
 * Handles a click on a link of rendered markdown; [link] is the link's destination.
 */
interface LinkResolver {
    fun resolve(view: View, link: String)
}
