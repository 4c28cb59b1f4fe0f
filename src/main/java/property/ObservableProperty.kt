/*
 * A read-only delegate that returns the value given at construction; nothing in this class changes
 * it or notifies anyone.
 */
package property

import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

abstract class ObservableProperty<V>(private var value: V) : ReadOnlyProperty<Any?, V> {

    override fun getValue(thisRef: Any?, property: KProperty<*>): V {
        return value
    }

    override fun toString(): String {
        return "ObservableProperty(value=$value)"
    }
}
