/*
 * Dismisses the bridge's dialog, starts the super-text screen with fixed flags, then finishes the
 * task.
 */
package com.oplus.scanner.other.bridge

import com.oplus.scanner.common.core.contract.Scanner

internal fun EmptyBridgeActivity.launchSuperText() {
    dismissDialog()
    Scanner.startSuperText(this, true, flags = 268468224)
    finishAndRemoveTask()
}
