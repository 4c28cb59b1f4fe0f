// Stand-in for the tracking SDK's health check of a module (outside code; nothing is reported).
package com.heytap.nearx.track.internal.common.troublectrl

class HealthChecker(val moduleId: Long)
