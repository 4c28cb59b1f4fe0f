// Stand-in for the tracking SDK's log levels (outside code).
package com.heytap.nearx.track.internal.utils

enum class LogLevel { LEVEL_VERBOSE, LEVEL_DEBUG, LEVEL_INFO, LEVEL_WARNING, LEVEL_ERROR, LEVEL_NONE }
