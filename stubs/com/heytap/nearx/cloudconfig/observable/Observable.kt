// Stand-in for the cloud-config SDK's observable of a config (outside code; no config server is
// reached): it holds the value that the config service answers, and hands it to subscribers on
// the scheduler chosen with o(): p() once, k() for every change (none come here).
package com.heytap.nearx.cloudconfig.observable

class Observable<T>(private val value: T, private val scheduler: Scheduler? = null) {

    fun o(scheduler: Scheduler): Observable<T> = Observable(value, scheduler)

    fun p(subscriber: (T) -> Unit) = deliver(subscriber)

    fun k(subscriber: (T) -> Unit) = deliver(subscriber)

    private fun deliver(subscriber: (T) -> Unit) {
        val s = scheduler
        if (s == null) subscriber(value) else s.execute { subscriber(value) }
    }
}
