/*
 * Creates a new EffectToolsManager bound to the application context on every invocation; no
 * instance is kept between calls.
 */
package com.oplus.docscanner.ui.document.editpage.viewmodel

import appcontext.AppContextHolder
import com.oplus.docscanner.ui.document.editpage.manager.EffectToolsManager

// 用于获取 EffectToolsManager 的函数对象
object EffectToolsManagerProvider : () -> EffectToolsManager {
    override fun invoke(): EffectToolsManager {
        return EffectToolsManager(AppContextHolder.getAppContext())
    }
}
