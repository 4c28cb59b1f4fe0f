package com.oplus.scanner.common.utils

import java.util.concurrent.CountDownLatch

/**
 * Opens the latch from the worker that computed a result, running [publish] first only while the
 * caller still waits: once the caller has stopped waiting and called [stopWaiting], a late result
 * is dropped instead of replacing what the caller went on with.
 */
inline fun CountDownLatch.publishWhileWaited(publish: () -> Unit) = synchronized(this) {
    if (count > 0) publish()
    countDown()
}

/** Called by the caller after its wait, so that a later [publishWhileWaited] drops its result. */
fun CountDownLatch.stopWaiting() = synchronized(this) { countDown() }
