package remote.query

/**
 * One answer of the LaTeX conversion: [code] 0 is success, and [latex] then holds the answer's
 * body (the converted file's address) that the formula screen reads as [body].
 */
class ConvertResult(
    var reqId: String? = null,
    var code: Int = -1,
    var suffix: String? = null,
    var latex: String? = null
) {
    val body: String?
        get() = latex
}
