/*
 * Binds to a remote translate service and hands out its translation and TTS engines through two
 * lazily created handlers. startTranslateService binds, and onServiceConnected stores the service
 * interface, links a death recipient and refreshes any handler already created, because each
 * handler marks itself pending on first use. When the binder dies, the stored service is cleared
 * and a rebind is scheduled. Registration, when isRegisterPending is set, is guarded by a
 * 16-second timeout whose result goes through the same listener as real answers.
 */
package com.coloros.translate.engine.client

import aidl.IRegisterListener
import aidl.ITranslateEngine
import aidl.ITranslateService
import aidl.ITtsEngine
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import com.coloros.translate.engine.remote.TranslationEngineHandle
import com.coloros.translate.engine.remote.TtsEngineHandler
import util.DeviceUtils
import util.LogUtils
import util.ThreadUtils

class TranslationClient(val context: Context, private val useAliTts : Boolean) {

    /**
     * Null until onServiceConnected, and again after binderDied or stopTranslateService.
     */
    private var service: ITranslateService? = null
    private var translationListener: TranslationListener? = null
    private var connectionListener : ConnectionListener? = null
    /**
     * When true at connect time, onServiceConnected calls registerClient; a result code of 100
     * resets it.
     */
    var isRegisterPending = false
    var isEnginePending = false
    var isTtsPending = false

    /**
     * Built on first access with whatever engine the current service gives, possibly null;
     * isEnginePending makes each later onServiceConnected install a fresh engine.
     */
    val translationEngineHandle by lazy {
        TranslationEngineHandle(). apply {
            if (service != null){
                isEnginePending = true
            }
            isEnginePending = true
            setTranslateEngine(getTranslateEngine())
        }
    }

    /**
     * Same scheme as translationEngineHandle: with no service yet the handler starts with a null
     * engine, and isTtsPending lets the next connection fill it in.
     */
    val ttsEngineHandler by lazy {
        TtsEngineHandler(context). apply {
            val ibinder = service
            isTtsPending = true
            setTtsEngine(if (ibinder == null) null else generateTtsEngine())
        }
    }

    private val deathRecipient = object: IBinder.DeathRecipient{
        override fun binderDied() {
            LogUtils.debug("TranslationClient", "binderDied")
            if (service != null){
                try {
                    service?.asBinder()?.unlinkToDeath(this, 0)
                }catch (throwable: Throwable){
                    LogUtils.error("TranslationClient", "mDeathRecipient, " + throwable.message)
                }
                // Clearing service matters because startTranslateService, run 500 ms later below,
                // binds only while it is null.
                service = null
            }

            ThreadUtils.runDelayed(500L) {
                startTranslateService()
            }
        }

    }

    private val registerListener = object : IRegisterListener.Stub(){
        override fun onRegisterResult(code: Int, msg:String?) {
            // Cancels the pending timeout so a real answer is not followed by a second, synthetic
            // one.
            ThreadUtils.removeCallbacks(registerTimeoutTask)
            LogUtils.debug("TranslationClient", "iRegisterListener, code:$code msg:$msg")
            // Codes 101 and 102 reach their callbacks only with a non-empty message; otherwise
            // they fall through to onRegisterFailed, as does any unknown code, such as the
            // timeout's 100004.
            if (101 == code &&
                    msg != null &&
                    msg.isNotEmpty()) {
                translationListener?.onRegisterError(msg)
            } else if (102 == code &&
                    msg != null &&
                    msg.isNotEmpty()) {
                translationListener?.onRegisterDenied(msg)
            } else if (100 == code) {
                isRegisterPending = false
                LogUtils.debug("TranslationClient", "iRegisterListener, old success")
            } else {
                translationListener?.onRegisterFailed()
            }

        }
    }

    // Reports a timeout to the register listener when the service does not answer in time
    private val registerTimeoutTask : Runnable = Runnable {
        registerListener.onRegisterResult(100004, "custom registerClient timeout")
    }

    private val serviceConnection = object: ServiceConnection{
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            try {
                LogUtils.debug("TranslationClient", "onServiceConnected")
                // Set before the engine refresh below, since getTranslateEngine and
                // generateTtsEngine read this field.
                this@TranslationClient.service = ITranslateService.Stub.asInterface(service)

                this@TranslationClient.service?.asBinder()?.linkToDeath(deathRecipient, 0)
            }catch (throwable: Throwable){
                // The method continues after a failure here, so listeners can get onConnectError
                // and then onConnected.
                translationListener?.onConnectError(throwable.message)
                LogUtils.error("TranslationClient", "onServiceConnected, " + throwable.message)
            }

            if (isEnginePending){
                translationEngineHandle.setTranslateEngine(getTranslateEngine())
            }

            if (isTtsPending){
                ttsEngineHandler.setTtsEngine(generateTtsEngine())
            }

            if (isRegisterPending){
                LogUtils.debug("TranslationClient", "onServiceConnected,registerClient")
                // Posted before the call, so a registerClient that throws or is never answered
                // still ends in onRegisterFailed after 16000 ms.
                ThreadUtils.postDelayed(16000L, registerTimeoutTask)
                try {
                    this@TranslationClient.service?.registerClient(registerListener)
                }catch (throwable: Throwable){
                    LogUtils.error("TranslationClient", "registerClient, " + throwable.message)
                }
            }

            translationListener?.onConnected()
            connectionListener?.onConnected()
        }

        override fun onServiceDisconnected(name: ComponentName?) {
        }

    }

    /**
     * Returns the engine named institute, or null when no service is bound or the remote call
     * throws.
     */
    fun getTranslateEngine(): ITranslateEngine? {

        return try {
            val service = service
            service?.getTranslateEngine("institute")

        } catch (th: Throwable) {
            LogUtils.error("TranslationClient", "getTranslateEngine, " + th.message)
            null
        }
    }

    /**
     * For example, a device without that support and useAliTts false asks for stream_tts; the
     * result is null when unbound or on failure.
     */
    fun generateTtsEngine(): ITtsEngine? {

        return try {
            // Devices with AI unit support always get the rensalia engine, and useAliTts is ignored
            // there.
            if (DeviceUtils.isRensaLiaSupported(context))
                service?.getTtsEngine("rensalia_stream_tts") else {
                service?.getTtsEngine(if (useAliTts) "ali" else "stream_tts")
            }

        } catch (th: Throwable) {
            LogUtils.error("TranslationClient", "generateTtsEngine, " + th.message)
            null
        }
    }

    fun setTranslationListener(listener: TranslationListener){
        this.translationListener = listener
    }

    fun setConnectionListener(listener: ConnectionListener){
        this.connectionListener = listener
    }

    fun startTranslateService(){
        if (service == null) {
            val intent = Intent("coloros.intent.action.TRANSLATE_SERVICE")
            intent.setPackage("com.coloros.translate.engine")
            try {
                context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
            }catch (th: Throwable){
                LogUtils.error("TranslationClient", "startTranslateService, " + th.message)
            }
        }
    }

    fun stopTranslateService(){
        LogUtils.debug("TranslationClient", "stopTranslateService")
        // Removing the timeout first keeps it from reporting a failure after the client has
        // stopped.
        ThreadUtils.removeCallbacks(registerTimeoutTask)
        try {
            // If unbindService throws, the unlink and the reset of service are skipped.
            context.unbindService(serviceConnection)
            service?.asBinder()?.unlinkToDeath(deathRecipient, 0)
            service = null
        }catch (th: Throwable){
            LogUtils.error("TranslationClient", "stopTranslateService, " + th.message)
        }
    }


    interface RegisterListener {
        fun onRegisterError(msg: String?)
        fun onRegisterDenied(msg: String?)
        fun onRegisterFailed()
    }

    interface ConnectionListener {
        fun onConnected()
        fun onConnectError(errMsg: String?)
    }

    interface TranslationListener : ConnectionListener, RegisterListener

    companion object
}
