// Stand-in for the tracking SDK's automatic events (outside code): none are collected.
package com.heytap.nearx.track.internal.autoevent

object AutoEventController {
    fun start() = Unit
}
