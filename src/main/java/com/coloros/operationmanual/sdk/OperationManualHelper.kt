/*
 * Sends a tag to a service in another package over a Messenger, binding on demand and unbinding
 * after a quiet period. sendTag queues work on a single scheduled thread. On that thread,
 * doSendTag builds the message, and bindService binds and blocks on lock until a ServiceConnection
 * callback wakes it. sendMessage then sends the message and reschedules the unbind for 60 seconds
 * later. The messenger, bound flag and appContext are shared between that thread and the
 * connection callbacks.
 */
package com.coloros.operationmanual.sdk

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.os.Message
import android.os.Messenger
import android.util.Log
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

object OperationManualHelper {

    /**
     * Non-null only between onServiceConnected and a disconnect, a binding death or
     * clearMessenger; bindService skips binding while it holds a live binder.
     */
    private var messenger: Messenger? = null
    private var appContext: Context? = null
    private val lock = Object()
    /**
     * Holds the pending unbind task; each send cancels it and stores a new one.
     */
    private var unbindFuture: ScheduledFuture<*>? = null
    /**
     * Set after a successful bindService call and cleared by unbindService, so
     * Context.unbindService is called only for a binding this object made.
     */
    private var bound = false

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            synchronized(lock) {
                Log.d("OperationManualHelper", "onServiceConnected...")
                messenger = Messenger(service)
                (lock as Object).notifyAll()
            }
        }

        override fun onServiceDisconnected(className: ComponentName) {
            synchronized(lock) {
                Log.d("OperationManualHelper", "onServiceDisconnected...")
                messenger = null
                (lock as Object).notifyAll()
            }
        }

        override fun onBindingDied(name: ComponentName) {
            synchronized(lock) {
                Log.d("OperationManualHelper", "onBindingDied...")
                messenger = null
                (lock as Object).notifyAll()
            }
        }

        // Leaves messenger unchanged and only wakes the thread waiting in bindService.
        override fun onNullBinding(name: ComponentName) {
            synchronized(lock) {
                Log.d("OperationManualHelper", "onNullBinding...")
                (lock as Object).notifyAll()
            }
        }
    }

    /**
     * One thread runs every queued send and the scheduled unbind, so they never overlap. The
     * blocking wait in bindService also holds back later sends until a callback arrives.
     */
    private val singleThreadPool by lazy {
        Executors.newSingleThreadScheduledExecutor()
    }

    private val pool: ScheduledExecutorService
        get() = singleThreadPool

    /**
     * The outer check skips taking the lock when nothing is set; the inner one repeats the check
     * under the lock.
     */
    private fun clearMessenger() {
        if (messenger != null) {
            synchronized(lock) {
                if (messenger != null) {
                    messenger = null
                }
            }
        }
    }

    /**
     * Returns at once. A null context or tag is logged and ignored; otherwise the send runs later
     * on the pool thread.
     */
    fun sendTag(context: Context?, tag: String?) {
        if (context == null || tag == null) {
            Log.i("OperationManualHelper", "context or tag is empty")
            return
        }

        pool.execute {
            doSendTag(context, tag)
        }
    }

    /**
     * Cancels any earlier pending unbind before scheduling a new one, so the binding lasts until
     * 60 s after the last send; for example, sends at 0 s and 30 s lead to an unbind at about 90
     * s.
     */
    private fun scheduleUnbind() {
        Log.d("OperationManualHelper", "unBindService delay 60000 ms")
        unbindFuture?.cancel(true)
        unbindFuture = pool.schedule(Runnable {
            unbindService()
            unbindFuture = null
        }, 60000L, TimeUnit.MILLISECONDS)
    }

    /**
     * Binds only when messenger is null or its binder is dead, checking first without the lock and
     * again inside it.
     */
    private fun bindService() {
        if (messenger == null) {
            synchronized(lock) {
                val existing = messenger
                if (existing == null || !existing.binder.isBinderAlive) {
                    val intent = Intent("com.coloros.operationManual.feedbackandtips.seedlingCard.service.SkillTipsService")
                        .setPackage("com.coloros.operationManual")
                    // Stays false when appContext is null, in which case no binding is attempted
                    // and nothing waits.
                    var isBind = false
                    appContext?.let {
                        isBind = it.bindService(intent, connection, Context.BIND_AUTO_CREATE)
                    }
                    if (isBind) {
                        bound = true
                        // wait() releases lock so a connection callback can enter; it has no
                        // timeout and returns once any connection callback calls notifyAll.
                        Log.d("OperationManualHelper", "synchronizedLock mLock.wait : ${Thread.currentThread()}")
                        (lock as Object).wait()
                        if (messenger != null) {
                            Log.d("OperationManualHelper", "synchronizedLock mLock.notify, proxy!=null thread:${Thread.currentThread()}")
                        } else {
                            Log.d("OperationManualHelper", "synchronizedLock mLock.notify, proxy=null thread:${Thread.currentThread()}")
                        }
                    } else {
                        Log.d("OperationManualHelper", "synchronizedLock bindService failed!")
                    }
                } else {
                    Log.d("OperationManualHelper", "numberService proxy object != null 2")
                }
            }
        } else {
            Log.d("OperationManualHelper", "numberService proxy object != null 1")
        }
    }

    /**
     * Runs bind, send and schedule-unbind in that order. A Throwable from any step, such as an
     * interrupted wait or a RemoteException from send, is logged and skips scheduling the unbind
     * for that call.
     */
    private fun sendMessage(message: Message) {
        try {
            bindService()
            // With no messenger, the message is dropped after logging, but the unbind is still
            // scheduled.
            messenger?.send(message) ?: Log.d("OperationManualHelper", "serviceMessenger is null")
            scheduleUnbind()
            Log.d("OperationManualHelper", "processSmsMessage end")
        } catch (th: Throwable) {
            Log.d("OperationManualHelper", "processSmsMessage fail: $th")
        }
    }

    /**
     * Stores the application context first because bindService and unbindService read appContext.
     * The message uses what 100 and carries the tag under the key "tag".
     */
    private fun doSendTag(context: Context, tag: String) {
        appContext = context.applicationContext
        val message = Message.obtain()
        message.what = 100
        val bundle = Bundle()
        bundle.putString("tag", tag)
        message.data = bundle

        Log.d("OperationManualHelper", "sendTag start: $tag")
        sendMessage(message)
    }

    private fun unbindService() {
        Log.d("OperationManualHelper", "unbindService...")
        // Unbinds only while a binding is held; clearing the messenger first makes the next send
        // bind again.
        if (bound) {
            bound = false
            clearMessenger()
            appContext?.unbindService(connection)
        }
    }
}
