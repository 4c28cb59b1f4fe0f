package com.oplus.scanner.unit.translate.engine.tts

import androidx.lifecycle.Observer
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Watchers of the AI service connection that speech runs over: each is told true when the
 * connection is ready and false when it is lost.
 */
object RensaLiaConnectionState {
    private val observers = CopyOnWriteArrayList<Observer<Boolean>>()

    fun addObserver(observer: Observer<Boolean>) {
        observers.addIfAbsent(observer)
    }
}
