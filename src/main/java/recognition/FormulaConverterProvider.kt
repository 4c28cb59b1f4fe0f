package recognition

import android.graphics.Bitmap
import com.oplus.docscanner.host.cloud.formula.FormulaConverResult
import task.AsyncResult

/**
 * Recognises the formula in a photo (the host installs it in [registry.ConverterRegistry]); the
 * result's text holds the LaTeX ("tex") and the address of its rendering ("html_url").
 */
interface FormulaConverterProvider {
    fun convert(bitmap: Bitmap?): AsyncResult<FormulaConverResult>

    /** The name the formula screens call it by. */
    fun recognize(bitmap: Bitmap?): AsyncResult<FormulaConverResult> = convert(bitmap)
}
