package processing

import app.scanner.result.LatexConvertResult
import task.AsyncResult

/** The injected LaTeX conversion lookups that DocumentApplication wraps as the string query service. */
interface ImageRepository {
    fun queryByName(imageKey: String): AsyncResult<LatexConvertResult>

    fun queryByKeyword(imageKey: String): AsyncResult<LatexConvertResult>

    fun queryByCode(code: String?): AsyncResult<LatexConvertResult>
}
