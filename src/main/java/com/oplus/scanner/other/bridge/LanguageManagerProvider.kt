/*
 * Returns the shared LanguageManager.getInstance() result on each invoke rather than building a
 * new one.
 */
package com.oplus.scanner.other.bridge

import com.oplus.scanner.unit.translate.engine.language.LanguageManager

internal object LanguageManagerProvider : Function0<LanguageManager> {
    override fun invoke(): LanguageManager {
        return LanguageManager.getInstance()
    }
}
