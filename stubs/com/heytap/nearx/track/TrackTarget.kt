// Stand-in for the tracking SDK's tracked target (outside code): an object whose fields marked
// ExportField become an event's properties.
package com.heytap.nearx.track

interface TrackTarget
