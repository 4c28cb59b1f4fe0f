package app.view.nested

/** Told of each scroll of a view, with two positions in the order the view passes them. */
interface ScrollChangeListener {
    fun onScrollChanged(scrollX: Int, scrollY: Int, oldx: Int, oldy: Int)
}
