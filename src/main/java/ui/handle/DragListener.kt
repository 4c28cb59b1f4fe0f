package ui.handle

/**
 * Drag of a selection handle (HandleView): start, each move as an offset from the down point with
 * whether the finger is still inside the handle, and end.
 */
interface DragListener {
    fun onDragStart()

    fun onDrag(dx: Float, dy: Float, inBounds: Boolean)

    fun onDragEnd()
}
