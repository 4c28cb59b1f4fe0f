package app.lifecycle

import kotlin.reflect.KClass

/**
 * Returns the qualified name of this class.
 */
public fun <T : Any> KClass<T>.keyOf(): String? {
    // Null for local or anonymous classes, which have no qualified name.
    return qualifiedName
}
