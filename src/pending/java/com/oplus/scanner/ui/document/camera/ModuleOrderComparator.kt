package com.oplus.scanner.ui.document.camera

import component.ComponentWrapper

/**
 * Orders by ascending id. Every element must be a ComponentWrapper, or the cast throws.
 */
class ModuleOrderComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues((o1 as ComponentWrapper<*>).id(), (o2 as ComponentWrapper<*>).id())
    }
}
