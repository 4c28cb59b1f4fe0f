// Stand-in for the cloud-config SDK's observable of a config's entries (outside code). The stand-in
// client fetches no config from its server, so nothing is ever emitted and subscribers keep the
// defaults the code names.
package com.heytap.nearx.tangramconfig.observable

class Observable<T> {
    fun subscribe(onNext: (T) -> Unit, onError: (Throwable) -> Unit) {
    }
}
