/*
 * Immutable record pairing an index and an integer object type with a scaled point-pair box.
 */
package app.geometry

/**
 * 物体信息
 */
data class ObjectInfo(
    val index: Int,
    val box: PointPairWithScale,
    val objectType: Int
) {
    override fun toString(): String {
        return "ObjectInfo($index, $box, $objectType)"
    }
}
