/*
 * Property delegate holding a capsule's selection status. After every assignment, even one that
 * repeats the same value, it passes the property and the old and new values to the capsule's
 * onSelectStatusChanged.
 */
package com.oplus.scanner.screentrans.ui

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class SelectStatusObserver(
    initValue: ScreenTranslationToolCapsule.SelectStatus,
    private val capsule: ScreenTranslationToolCapsule,
) : ObservableProperty<ScreenTranslationToolCapsule.SelectStatus>(initValue) {
    override fun afterChange(
        property: KProperty<*>,
        oldValue: ScreenTranslationToolCapsule.SelectStatus,
        newValue: ScreenTranslationToolCapsule.SelectStatus,
    ) = capsule.onSelectStatusChanged(
        property,
        oldValue,
        newValue,
    )
}
