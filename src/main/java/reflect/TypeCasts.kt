/*
 * Adds a checked cast to KClass that throws ClassCastException naming the target class when the
 * value is not an instance.
 */
package reflect

import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST")
public fun <T : Any> KClass<T>.cast(value: Any?): T {
    // Null is never an instance, so a null value throws as well.
    if (!isInstance(value)) throw ClassCastException("Value cannot be cast to $qualifiedName")
    return value as T
}
