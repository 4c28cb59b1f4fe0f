/*
 * Binds to an external system service that restores apps, tracks the connection and sends restore
 * requests through it. Callers set an EvsaTixCallback and call open, which binds when needed and
 * reports onConfirm once connected, or onCancel if binding fails or the service disconnects.
 * restoreApp then sends the request with a RestoreFinishedListener binder, which reports the
 * outcome and unbinds. A send that throws also reports false and unbinds, so the next request must
 * open again.
 */
package com.oplus.docscanner.common.evsatix

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.os.RemoteException
import app.log.DocScannerLog
import app.evsatix.EvsaTixClient
import app.evsatix.EvsaTixService

// 以下是可卸载应用的服务
@Suppress(names = ["unused"])
class EvsaTixController(private val context: Context) {
    /**
     * bound and connected are set together only when the connection arrives, not when bindService
     * returns.
     */
    private var bound: Boolean = false
    private var connected: Boolean = false
    private var evsaTix: EvsaTixService? = null
    private var callback: EvsaTixCallback? = null

    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            DocScannerLog.debug("EvsaTixController", "onServiceConnected")
            evsaTix = EvsaTixService.Stub.asInterface(service)
            connected = true
            bound = true
            callback?.onConfirm()
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            DocScannerLog.debug("EvsaTixController", "onServiceDisconnected")
            connected = false
            bound = false
            callback?.onCancel()
        }
    }

    fun open() {
        DocScannerLog.debug("EvsaTixController", "open -> isBind = $bound")
        if (!bound) {
            bindService()
        } else {
            // Already bound: confirms at once without binding again.
            callback?.onConfirm()
        }
    }

    fun setCallback(callback: EvsaTixCallback) {
        this.callback = callback
    }

    /**
     * A false return means no matching service could be bound, and each thrown error is logged by
     * its type; both paths report onCancel. A true return only starts binding, and the connection
     * arrives later in onServiceConnected.
     */
    private fun bindService() {
        DocScannerLog.debug("EvsaTixController", "bindService")
        val service = EvsaTixIntents.serviceIntent()

        runCatching {
            context.bindService(service, serviceConnection, Context.BIND_AUTO_CREATE)
        }.onSuccess { isBind ->
            if (!isBind) {
                DocScannerLog.error("EvsaTixController", "bindService failed: service not available or not found")
                callback?.onCancel()
            } else {
                DocScannerLog.debug("EvsaTixController", "bindService: service binding initiated")
            }
        }.onFailure { exception ->
            when (exception) {
                is SecurityException -> {
                    DocScannerLog.errorWithCause("EvsaTixController", "bindService SecurityException: ${exception.message}", exception)
                    DocScannerLog.error("EvsaTixController", "EvsaTix service requires system signature or special permissions")
                }

                is IllegalArgumentException -> {
                    DocScannerLog.errorWithCause("EvsaTixController", "bindService IllegalArgumentException: ${exception.message}", exception)
                }

                else -> {
                    DocScannerLog.errorWithCause("EvsaTixController", "bindService unexpected error: ${exception.message}", exception)
                }
            }
            callback?.onCancel()
        }
    }

    /**
     * The flags are cleared here because an explicit unbind does not trigger
     * onServiceDisconnected, so no onCancel follows.
     */
    private fun unbindService() {
        DocScannerLog.debug("EvsaTixController", "unBindService")
        connected = false
        bound = false
        context.unbindService(serviceConnection)
    }

    fun restoreApp(packageName: String, action: (Boolean) -> Unit) {
        DocScannerLog.debug("EvsaTixController", "restoreApp -> packageName=$packageName, isConnected=$connected")

        // With no live connection the action gets false at once and nothing is unbound.
        if (!connected) {
            DocScannerLog.error("EvsaTixController", "restoreApp failed: service not connected")
            action.invoke(false)
            return
        }

        if (evsaTix == null) {
            DocScannerLog.error("EvsaTixController", "restoreApp failed: IEvsaTix is null")
            action.invoke(false)
            return
        }

        runCatching {
            // The package name is passed both as the argument and under the installer key of the
            // extras.
            val bundle = Bundle().also { it.putString("installer", packageName) }
            DocScannerLog.debug("EvsaTixController", "restoreApp: calling IEvsaTix.restoreEvsaTix")
            evsaTix?.requestRemoval(packageName, RestoreFinishedListener(action, this), bundle)
        }.onFailure { e ->
            when (e) {
                is RemoteException -> {
                    DocScannerLog.errorWithCause("EvsaTixController", "restoreApp RemoteException: ${e.message}", e)
                }

                else -> {
                    DocScannerLog.errorWithCause("EvsaTixController", "restoreApp unexpected error: ${e.message}", e)
                }
            }
            action.invoke(false)
            unbindService()
        }
    }

    class RestoreFinishedListener(private val action: (Boolean) -> Unit, private val controller: EvsaTixController) : EvsaTixClient.Stub() {
        override fun notifyRemovalResult(returnCode: Int, packageName: String?, intent: Intent?) {
            // Only return code 1 counts as success; any other code reports false. The service
            // calls this on a binder thread, so action runs off the main thread, and the
            // connection is unbound after every result.
            val success = returnCode == 1
            DocScannerLog.debug("EvsaTixController", "restoreApp -> onRestoreFinished: packageName=$packageName, returnCode=$returnCode, success=$success")
            if (!success) {
                DocScannerLog.error("EvsaTixController", "restoreApp failed with returnCode=$returnCode")
            }
            action.invoke(success)
            controller.unbindService()
        }
    }
}
