package exitconfirm

import appcontext.AppContextHolder
import com.oplus.scanner.common.utils.PreferenceUtils

/**
 * The switch for asking before the camera's cached document pages are dropped: on unless the
 * app's preference "key_document_exit_confirm" is set to false.
 */
object ExitConfirmConfig {
    fun isEnabled(): Boolean =
        PreferenceUtils.getPreference(AppContextHolder.getAppContext(), "key_document_exit_confirm", true)
}
