/*
 * Provides offline text translation through a bound service, binding on demand before each
 * request. translate and translateList call bindTranslateService, which blocks while
 * TranslateServiceConnection fetches the engine and counts down a latch. The engine field is
 * shared state: it is set on connect and cleared on disconnect, on binding death, on binder death
 * through EngineDeathRecipient, or by unbindTranslateService. Callers end with
 * unbindTranslateService to release the binding.
 */
package app.translate

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.os.RemoteException
import com.oplus.scanner.common.utils.Constants.TranslateResultCode
import translate.engine.ipc.OfflineTranslateEngine
import translate.engine.ipc.OfflineTranslateListener
import translate.engine.ipc.TranslateServiceBinder
import translate.log.TranslateLog
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class OfflineTranslationClient(private val context: Context) {
    private var engine: OfflineTranslateEngine? = null
    private var connection: ServiceConnection? = null

    private var retryCount = 0

    companion object {
        private const val TAG = "OfflineTranslationClient"
    }

    /**
     * Runs synchronously. It returns at once when an engine is already held; otherwise it waits
     * until a connection callback fires or the timeout passes. Call it off the main thread,
     * because connection callbacks are delivered there and the wait would otherwise always run
     * out.
     */
    private fun bindTranslateService() {
        TranslateLog.d(
            TAG,
            "startTranslateService offlineTranslateEngine=$engine"
        )
        if (engine == null) {
            val intent = Intent(
                "oplus.intent.action.TRANSLATE_SERVICE"
            )
            intent.setPackage("com.coloros.translate")
            val latch = CountDownLatch(1)
            val serviceConnection = TranslateServiceConnection(latch)
            // Drops the previous attempt's binding before retrying, so only one connection stays
            // registered; runCatching absorbs the error if that connection was never registered.
            connection?.let { old -> runCatching { context.unbindService(old) } }
            connection = serviceConnection
            try {
                context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
                // The timeout grows with retryCount: 2 s, then 3, 4 and 5 s, so a service that
                // never answers costs up to 14 s in total.
                latch.await((2 + retryCount).toLong(), TimeUnit.SECONDS)
                // Retry with a longer wait, at most three times
                if (engine == null && retryCount < 3) {
                    retryCount++
                    bindTranslateService()
                }
            } catch (throwable: Throwable) {
                TranslateLog.e(
                    TAG,
                    "startTranslateService fail, " + throwable.message
                )
            }
        }
    }

    fun unbindTranslateService() {
        TranslateLog.d(TAG, "stopTranslateService")
        try {
            connection?.let {
                context.unbindService(it)
                // Unlinks before clearing, so the death recipient is not left attached to a
                // dropped engine.
                engine?.asBinder()?.unlinkToDeath(deathRecipient, 0)
                engine = null
            }
        } catch (throwable: Throwable) {
            TranslateLog.e(
                TAG,
                "stopTranslateService fail, " + throwable.message
            )
        }
    }

    @Throws(RemoteException::class)
    fun translate(
        from: String,
        to: String,
        inputText: String,
        resultListener: OfflineTranslateListener
    ) {
        bindTranslateService()
        // A failed bind is reported through the listener rather than thrown; only a
        // RemoteException from the engine call itself propagates.
        if (engine == null) {
            val result = TranslateResultCode.BIND_TRANSLATION_SERVICE_FAILED
            resultListener.onError(result.message, result.code)
            return
        }
        TranslateLog.d(
            TAG,
            "translate from=$from to=$to"
        )
        engine?.translate(from, to, inputText, resultListener)
    }

    @Throws(RemoteException::class)
    fun translateList(
        from: String,
        to: String,
        inputTextList: List<String>,
        resultListener: OfflineTranslateListener
    ) {
        bindTranslateService()
        if (engine == null) {
            val result = TranslateResultCode.BIND_TRANSLATION_SERVICE_FAILED
            resultListener.onError(result.message, result.code)
            return
        }
        TranslateLog.d(
            TAG,
            "translateList from=$from to=$to"
        )
        engine?.translateAll(from, to, inputTextList, resultListener)
    }

    inner class TranslateServiceConnection(private val latch: CountDownLatch) :
        ServiceConnection {
        override fun onServiceConnected(componentName: ComponentName, iBinder: IBinder) {
            TranslateLog.d(
                TAG,
                "startTranslateService onServiceConnected"
            )
            try {
                engine =
                    TranslateServiceBinder.TranslateServiceBinderStub.asInterface(iBinder)
                        .getTranslateEngine("ocr_text_offline")
                // Registers for binder death, so the engine is cleared if the service process dies
                // while bound.
                engine?.asBinder()?.linkToDeath(deathRecipient, 0)
            } catch (throwable: Throwable) {
                TranslateLog.e(
                    TAG,
                    "startTranslateService, generateOfflineTranslateEngine fail " + throwable.message
                )
            }
            // Counted down outside the try, so the waiting bind returns even when fetching the
            // engine fails.
            latch.countDown()
        }

        override fun onServiceDisconnected(name: ComponentName) {
            TranslateLog.d(TAG, "startTranslateService onServiceDisconnected")
            engine = null
            // Releasing the latch here lets a pending bind return early with no engine instead of
            // waiting out its timeout.
            latch.countDown()
        }

        override fun onBindingDied(name: ComponentName) {
            super.onBindingDied(name)
            TranslateLog.d(TAG, "startTranslateService onBindingDied")
            engine = null
            latch.countDown()
        }
    }

    /**
     * A single shared instance lets the same object that was linked be unlinked later.
     */
    private val deathRecipient = EngineDeathRecipient()

    inner class EngineDeathRecipient : IBinder.DeathRecipient {
        override fun binderDied() {
            TranslateLog.d(TAG, "translateServiceConnection binderDied")
            // The null check skips the unlink when another path has already cleared the engine.
            if (engine != null) {
                try {
                    engine?.asBinder()?.unlinkToDeath(this, 0)
                } catch (throwable: Throwable) {
                    TranslateLog.e(
                        TAG,
                        "translateServiceConnection binderDied fail, " + throwable.message
                    )
                }
                engine = null
            }
        }
    }
}
