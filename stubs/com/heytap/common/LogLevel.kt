// Stand-in for the vendor SDKs' shared log level (outside code).
package com.heytap.common

enum class LogLevel { LEVEL_VERBOSE, LEVEL_DEBUG, LEVEL_INFO, LEVEL_WARNING, LEVEL_ERROR, LEVEL_NONE }
