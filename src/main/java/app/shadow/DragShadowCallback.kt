package app.shadow

/**
 * A drag shadow that is told when the system drag starts and when it ends (dropped or cancelled).
 */
interface DragShadowCallback {
    fun onDragStart()

    fun onDragEnd()
}
