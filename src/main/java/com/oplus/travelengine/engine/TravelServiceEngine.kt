/*
 * Keeps one binding to the roam service for the whole process, shared by every engine, with all
 * shared state held in the companion and guarded by locking on it. connect stores the application
 * context and reports success at once if a live binder is held; otherwise it queues a
 * PendingConnect and starts a bind only when idle. The connection callbacks then run or fail that
 * queue and tell state listeners. Each engine adds itself to instances as it is built, before
 * init() runs.
 */
package com.oplus.travelengine.engine

import remote.ServiceProvider
import holder.ContextHolder
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import app.util.Logger

abstract class TravelServiceEngine {
    companion object Companion {
        /**
         * Set by connect through initContext; reading it before the first connect throws
         * UninitializedPropertyAccessException.
         */
        lateinit var mContext: Context

        /** The application context the engine is bound with. */
        val context: Context get() = mContext

        /**
         * The same object is passed to every bindService call, so onBindingDied can unbind it with
         * this.
         */
        private val serviceConnection = object : ServiceConnection {
            override fun onServiceConnected(componentName: ComponentName, binder: IBinder) {
                try {
                    synchronized(Companion) {
                        Logger.debug("Engine", "onServiceConnected, component name is " + componentName)
                        connectState = 2
                        notifyServiceConnected()
                        boundContexts[mContext] = true
                        service = ServiceProvider.Stub.fromBinder(binder)
                        // Copies the queue and clears it before running, so the list is not
                        // changed while it is being walked.
                        val queued = ArrayList(pendingCallbacks)
                        pendingCallbacks.clear()
                        queued.forEach { callback ->
                            try {
                                // Each callback has its own catch, so one that throws does not
                                // stop the ones after it.
                                callback.run()
                            } catch (e: Throwable) {
                                Logger.exception("Engine", "pending callback", e)
                            }
                        }
                    }
                    // Listeners are told outside the lock, after the queue has been run.
                    stateListeners.forEach(EngineStateListener::onConnected)
                } catch (e: Throwable) {
                    Logger.exception("Engine", "onServiceConnected", e)
                }
            }

            override fun onServiceDisconnected(componentName: ComponentName) {
                try {
                    Logger.warn("Engine", "onServiceDisconnected, component name is " + componentName)
                    synchronized(Companion) {
                        // No unbind happens here and queued callbacks stay queued; resetting the
                        // state to 0 makes the next connect bind again.
                        service = null
                        connectState = 0
                    }
                    stateListeners.forEach(EngineStateListener::onDisconnected)
                } catch (e: Throwable) {
                    Logger.exception("Engine", "onServiceDisconnected", e)
                }
            }

            override fun onBindingDied(componentName: ComponentName) {
                try {
                    Logger.warn("Engine", "onBindingDied, component name is " + componentName)
                    synchronized(Companion) {
                        connectState = 0
                        try {
                            // unbindService throws IllegalArgumentException for a connection that
                            // is not registered; that case is logged, not thrown.
                            mContext.unbindService(this)
                        } catch (e: IllegalArgumentException) {
                            Logger.exception("Engine", "unbind service", e)
                        }
                        // Every waiting connect gets its failure lambda through onError.
                        pendingCallbacks.forEach(ConnectListener::onError)
                        pendingCallbacks.clear()
                    }
                    // Runs on the main thread one second later, outside the lock.
                    val mainHandler = Handler(Looper.getMainLooper())
                    mainHandler.postDelayed({
                        stateListeners.forEach(EngineStateListener::onReconnecting)
                    }, 1_000L)
                } catch (e: Throwable) {
                    Logger.exception("Engine", "onBindingDied", e)
                }
            }
        }
        var service: ServiceProvider? = null

        // 0: disconnected, 1: binding, 2: connected
        private var connectState = 0
        /**
         * Connect requests waiting for a bind result; drained by onServiceConnected or failed by
         * onBindingDied.
         */
        private val pendingCallbacks: ArrayList<ConnectListener> = ArrayList<ConnectListener>()
        private val stateListeners: ArrayList<EngineStateListener> = ArrayList<EngineStateListener>()
        private val boundContexts: HashMap<Context, Boolean> = HashMap<Context, Boolean>()
        /**
         * Every engine built so far, in construction order; notifyServiceConnected calls each one.
         */
        private val instances: ArrayList<TravelServiceEngine> = ArrayList<TravelServiceEngine>()

        fun notifyServiceConnected() {
            Logger.info("Engine", "serviceConnected engineInstance = " + instances.size)
            for (travelServiceEngine in instances) {
                travelServiceEngine.onEngineConnected()
            }
        }
    }

    init {
        // Registers before init(), which runs in the base constructor, so a subclass's own fields
        // are not yet set when an override runs.
        instances.add(this)
        this.init()
    }

    open fun init() {
    }

    abstract fun onEngineConnected()

    @Synchronized
    fun release() {
    }

    private fun bindRoamService(): Boolean {
        try {
            Logger.debug("Engine", "start bind service")
            // Marking the state binding first makes concurrent connect calls queue instead of
            // binding again.
            connectState = 1
            val intent = Intent("android.intent.action.RoamService")
            intent.setPackage("com.oplus.travelengine")
            val bindService = mContext.bindService(
                intent,
                serviceConnection,
                Context.BIND_AUTO_CREATE or Context.BIND_IMPORTANT
            )
            Logger.debug("Engine", "bind service result： $bindService")
            // A false result resets the state to 0 so a later connect retries.
            if (!bindService) {
                connectState = 0
                Logger.failure("Engine", "Bind service failed.")
            }
            return bindService
        } catch (e: java.lang.Exception) {
            connectState = 0
            Logger.error("Engine", "bind service failed.", e)
            return false
        }
    }

    private fun initContext(context: Context) {
        ContextHolder.get().attach(context.applicationContext)
        mContext = context.applicationContext
    }

    fun connect(
        context: Context,
        connSuccess: () -> Unit,
        connFailed: () -> Unit
    ) = synchronized(Companion) {
        try {
            initContext(context)
            // All three checks must pass: a proxy that is set, a live binder that answers a ping,
            // and state 2.
            if (service != null && service!!.asBinder().isBinderAlive
                && service!!.asBinder().pingBinder()
                && connectState == 2
            ) {
                connSuccess()
            } else {
                val pendingConnect = PendingConnect(connSuccess, connFailed)
                pendingCallbacks.add(pendingConnect)
                // With state 0 a bind starts; if it returns false the request is removed and fails
                // at once. With state 1, or 2 with a dead binder, it waits in the queue for a
                // callback.
                if ((connectState != 0
                            || bindRoamService())
                ) {
                    return@synchronized
                } else {
                    pendingCallbacks.remove(pendingConnect)
                    connFailed()
                }
            }
        } catch (e: Exception) {
            Logger.error("Engine", "check service connect error.", e)
            connFailed()
        }
    }

    /**
     * Adapts the two lambdas: run reports success, onError reports failure.
     */
    private class PendingConnect(
        private val connSuccess: () -> Unit,
        private val connFailed: () -> Unit
    ) : ConnectListener {
        override fun run() {
            connSuccess()
        }

        override fun onError() {
            connFailed()
        }
    }

    /**
     * run is called when the service connects, onError when the binding dies.
     */
    interface ConnectListener : Runnable {
        fun onError()
    }

    interface EngineStateListener {
        fun onConnected()

        fun onReconnecting()

        fun onDisconnected()
    }
}
