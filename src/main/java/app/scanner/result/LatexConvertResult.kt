/*
 * Mutable holder for a LaTeX conversion response; toString leaves out the latex text.
 */
package app.scanner.result

class LatexConvertResult {
    var reqId: String? = ""
    var code: Int = -1
    var suffix: String = ""
    var latex: String? = null

    override fun toString(): String {
        return "LatexConvertResult(req_id=$reqId code=$code suffix=$suffix)"
    }
}
