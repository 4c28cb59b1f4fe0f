package processing

import android.graphics.Bitmap
import com.oplus.scanner.common.base.datas.FormulaConverResult
import task.AsyncResult

/** The injected formula recognition service that DocumentApplication wraps for the document screens. */
interface FormulaConverter {
    fun convert(bitmap: Bitmap?): AsyncResult<FormulaConverResult>
}
