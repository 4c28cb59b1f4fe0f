package unnamed

/**
 * Where a spring stands after a step of [SpringForce.stepState]: its value, its velocity and
 * whether it has come to rest.
 */
class SpringState {
    var value: Float = 0f
    var velocity: Float = 0f
    var isAtRest: Boolean = false
}
