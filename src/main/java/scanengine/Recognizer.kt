package scanengine

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import com.coloros.ocrservice.OcrResult
import com.oplus.scanner.unit.translate.engine.language.Language
import com.oplus.scanner.unit.translate.engine.ocr.OcrManager
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

/**
 * The older document screens' text recognition: reads one page's picture (a file path or a
 * content Uri) in the chosen language with the program's OCR manager, one page at a time.
 * stopScan() drops the page being read.
 */
class Recognizer {

    fun interface Callback {
        /** The page's result, or null when nothing could be read; called on the worker thread. */
        fun onResult(result: OcrResult?)
    }

    private var executor: ExecutorService? = null
    private var current: Future<*>? = null

    /** The languages the picker offers, by index: Chinese, English, Japanese, Korean, French,
     * Spanish, Italian, German, Hindi. */
    fun getLanguages(context: Context): Array<String> =
        LANGUAGES.map { context.getString(it.nameResId) }.toTypedArray()

    fun getLanguageIndex(context: Context): Int =
        prefs(context).getInt(KEY_LANGUAGE, 0).coerceIn(0, LANGUAGES.size - 1)

    fun setLanguageIndex(context: Context, index: Int) {
        prefs(context).edit().putInt(KEY_LANGUAGE, index).apply()
    }

    /** Starts the worker that reads the pages. */
    @Synchronized
    fun prepare() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor()
        }
    }

    @Synchronized
    fun recognize(context: Context, picture: String, languageIndex: Int, callback: Callback) {
        prepare()
        val app = context.applicationContext
        current = executor!!.submit {
            val bitmap = decode(app, picture)
            val result = bitmap?.let {
                OcrManager.getInstance().recognize(it, LANGUAGES[languageIndex.coerceIn(0, LANGUAGES.size - 1)])
            }
            if (!Thread.currentThread().isInterrupted) {
                result?.imagePath = picture
                callback.onResult(result)
            }
        }
    }

    @Synchronized
    fun stopScan() {
        current?.cancel(true)
        current = null
    }

    /** Stops the worker; the next request starts a new one. */
    @Synchronized
    fun release() {
        stopScan()
        executor?.shutdownNow()
        executor = null
    }

    private fun decode(context: Context, picture: String): Bitmap? = try {
        if (picture.startsWith("content://")) {
            context.contentResolver.openInputStream(Uri.parse(picture))?.use { BitmapFactory.decodeStream(it) }
        } else {
            BitmapFactory.decodeFile(picture)
        }
    } catch (e: Exception) {
        null
    }

    private fun prefs(context: Context) =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    companion object {
        private const val PREFS = "document_ocr"
        private const val KEY_LANGUAGE = "ocr_language_index"
        private val LANGUAGES = arrayOf(
            Language.CHINESE, Language.ENGLISH, Language.JAPANESE, Language.KOREAN, Language.FRENCH,
            Language.SPANISH, Language.ITALIANO, Language.GERMAN, Language.HINDI
        )
    }
}
