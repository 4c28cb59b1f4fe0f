/*
 * Blocks on the latch for up to 30 seconds and returns false on timeout.
 */
package com.oplus.scanner.ui.document.editpage.frag

import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

private fun CountDownLatch.awaitPagerRestoreLatch(): Boolean = await(30, TimeUnit.SECONDS)
