/*
 * Declares a callback type that subclasses BgRunningCallback without adding or overriding
 * anything.
 */
package com.oplus.docscanner.ui.document.editpage

import com.oplus.osense.task.BgRunningCallback

class BackgroundRunCallback : BgRunningCallback()
