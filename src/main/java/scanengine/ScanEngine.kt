package scanengine

import com.coloros.ocrscanner.repository.local.document.DocumentRepository
import com.coloros.ocrscanner.utils.ScanFileStore
import com.oplus.scanner.common.utils.ApplicationHolder

/**
 * The older tree's document engine: the pages being scanned, the folder their pictures go to and
 * the rectifier that straightens a page.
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

    /** Stops the recognition and its worker. */
    fun release() {
        recognizer.release()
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
        val rectifier: Rectifier by lazy { Rectifier() }
    }
}
