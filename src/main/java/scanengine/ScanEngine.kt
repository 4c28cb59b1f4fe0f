package scanengine

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import app.qrscan.BarCodeDirectHandler
import com.coloros.ocrscanner.repository.local.document.DocumentRepository
import com.coloros.ocrscanner.utils.ScanFileStore
import com.oplus.scanengine.common.data.DetectData
import com.oplus.scanengine.common.data.QBarScanResult
import com.oplus.scanengine.decoder.DecodeCallBack
import com.oplus.scanengine.decoder.Decoder
import com.oplus.scanengine.detector.DetectCallBack
import com.oplus.scanengine.detector.Detector
import com.oplus.scanner.common.utils.ApplicationHolder
import java.util.function.Consumer

/**
 * The older tree's document engine: the pages being scanned, the folder their pictures go to and
 * the rectifier that straightens a page; and the older object screen's code scanning.
 */
class ScanEngine private constructor() {
    val repository: DocumentRepository
        get() = DocumentRepository.getInstance()

    val config = Config()

    /** Reads the text of a page's picture. */
    val recognizer: Recognizer by lazy { Recognizer() }

    /** The older photo translation's pair of languages. */
    val languageSettings: LanguageSettings by lazy { LanguageSettings() }

    /** Translates an edited text for the older translation screens. */
    val translator: Translator by lazy { Translator() }

    /** The statistics type the older object screen sets for its code results. */
    var statType: String? = null

    /** Finds the codes in [bitmap] and decodes them; [callBack] hears the decoded ones, or onFailed. */
    fun scanBitmap(context: Context, bitmap: Bitmap, callBack: DecodeCallBack) {
        Detector.instance.detect(context, bitmap, object : DetectCallBack {
            override fun onSuccess(results: ArrayList<DetectData>) = Decoder.instance.decode(context, results, callBack)
            override fun onFailed() = callBack.onFailed()
        })
    }

    /**
     * Shows a decoded code's result (its link opened or its content routed); [onResult] learns
     * whether it was routed, [onFail] that the content could not be read.
     */
    fun showResult(activity: Activity, result: QBarScanResult, onResult: Consumer<Boolean>, onFail: Runnable) {
        BarCodeDirectHandler(activity).handle(activity, result, true, { onResult.accept(it) }, { onFail.run() })
    }

    /** Stops the recognition and its worker. */
    fun release() {
        recognizer.release()
    }

    /** Objects handed in memory to the next screen, e.g. the picture under "bitmap_general". */
    class Storage {
        val memory = HashMap<String, Any?>()
    }

    class Config {
        val fileStore: ScanFileStore by lazy { ScanFileStore(ApplicationHolder.getApplication()) }
    }

    companion object {
        @JvmStatic
        val instance: ScanEngine by lazy { ScanEngine() }

        /** The engine, under the name the pages screen releases it by. */
        @JvmStatic
        val engine: ScanEngine
            get() = instance

        @JvmStatic
        val storage = Storage()

        @JvmStatic
        val rectifier: Rectifier by lazy { Rectifier() }
    }
}
