package com.oplus.scanner.ui.document.camera

import inject.InjectEntry

/**
 * Orders by ascending id. Every element must be an InjectEntry, or the cast throws.
 */
class ModuleOrderComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues((o1 as InjectEntry<*>).id, (o2 as InjectEntry<*>).id)
    }
}
