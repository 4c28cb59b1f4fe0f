/*
 * Keeps a reference to one child view, set once at construction.
 */
package app.view.nested

import android.view.View

class ChildViewHolder {
    private val child: View

    constructor(child: View) {
        this.child = child
    }
}
