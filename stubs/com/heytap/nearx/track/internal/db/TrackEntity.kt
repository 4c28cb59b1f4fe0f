// Stand-in for the tracking SDK's saved entity (outside code): a named record with its values.
package com.heytap.nearx.track.internal.db

class TrackEntity(val name: String, val values: Map<String, String> = emptyMap())
