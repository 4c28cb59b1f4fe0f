// Stand-in for the tracking SDK's server environments (outside code; no server is reached).
package com.heytap.nearx.track.internal.common

enum class TrackEnv { RELEASE, TEST, DEV }
