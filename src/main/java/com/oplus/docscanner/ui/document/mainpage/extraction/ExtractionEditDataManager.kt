/*
 * Gives one instance of this DocumentEditDataManager subclass, created lazily on the first
 * getInstance call and shared after that.
 */
package com.oplus.docscanner.ui.document.mainpage.extraction

import com.oplus.docscanner.ui.document.editpage.manager.DocumentEditDataManager

class ExtractionEditDataManager private constructor() : DocumentEditDataManager() {
    companion object {
        private val instance = lazy { ExtractionEditDataManager() }
        fun getInstance() = instance.value
    }
}
