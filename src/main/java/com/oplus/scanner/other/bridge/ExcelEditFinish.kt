/*
 * Ends the bridge activity by finishing it and removing its task.
 */
package com.oplus.scanner.other.bridge

internal fun EmptyBridgeActivity.finishExcelEdit() {
    this.finishAndRemoveTask()
}
