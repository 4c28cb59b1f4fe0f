package sydenia

/** Hears a saved-documents grid drag: where it starts, each move, and where it ends. */
interface DragListener {
    fun onDragStart(fromPos: Int) {}

    fun onItemMove(fromPos: Int, toPos: Int) {}

    fun onDragEnd(fromPos: Int, toPos: Int)
}
