/*
 * Relays a Boolean to the registered ValueListener objects in the order they were added. A
 * listener added twice is called twice, and removeObserver drops one of its entries.
 */
package com.oplus.scanner.common.core.observables

object PreviewObserverHub {
    private val observers = ArrayList<ValueListener>()
    fun addObserver(observer: ValueListener) {
        observers.add(observer)
    }

    fun notifyObservers(value: Boolean) {
        for (o in observers) {
            o.onValueChanged(value)
        }
    }

    fun removeObserver(observer: ValueListener) {
        observers.remove(observer)
    }
}
