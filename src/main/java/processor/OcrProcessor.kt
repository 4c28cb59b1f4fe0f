package processor

import android.graphics.Bitmap
import com.oplus.scanner.unit.translate.engine.language.Language
import com.oplus.scanner.unit.translate.engine.translate.OcrTranslateCallback

/**
 * Recognises the text of a photo for translation; the result or the error goes to [OcrTranslateCallback].
 */
interface OcrProcessor {
    fun recognize(bitmap: Bitmap, fromLanguage: Language, listen: OcrTranslateCallback)
}
