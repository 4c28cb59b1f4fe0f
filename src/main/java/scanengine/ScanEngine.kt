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

    class Config {
        val fileStore: ScanFileStore by lazy { ScanFileStore(ApplicationHolder.getApplication()) }
    }

    companion object {
        @JvmStatic
        val instance: ScanEngine by lazy { ScanEngine() }

        @JvmStatic
        val rectifier: Rectifier by lazy { Rectifier() }
    }
}
