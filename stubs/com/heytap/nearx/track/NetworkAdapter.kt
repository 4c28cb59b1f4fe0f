// Stand-in for the tracking SDK's network adapter contract (outside code): sends one request of
// the SDK and answers its response.
package com.heytap.nearx.track

interface NetworkAdapter {
    fun sendRequest(trackRequest: TrackRequest): TrackResponse
}
