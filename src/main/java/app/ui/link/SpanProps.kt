package app.ui.link

/**
 * Values that a node renderer hands to the span factories of the node being rendered, keyed by
 * the props in CoreProps.
 */
class SpanProps {
    private val values = HashMap<Any, Any?>()

    operator fun get(key: Any): Any? = values[key]

    fun put(key: Any, value: Any?) {
        if (value == null) values.remove(key) else values[key] = value
    }

    fun remove(key: Any) {
        values.remove(key)
    }

    fun clear() {
        values.clear()
    }
}
