/*
 * Builds a DocumentFilterResult for the given type from this output slot. When createResult
 * returns a result, its bitmap is read from the slot's "filter_result" output; a null result is
 * returned as is.
 */
package airesult

import app.document.filter.DocumentFilterResult
import com.oplus.aiunit.core.base.AiContext
import com.oplus.aiunit.core.base.OutputSlot

public class FilterResultFactory(aiContext: AiContext) : OutputSlot(aiContext) {
    public fun createFilterResult(type: Int): DocumentFilterResult? {
        val filterResult: DocumentFilterResult? = DocumentFilterResult.createResult(type)
        if (filterResult != null) {
            filterResult.bitmap = getBitmap("filter_result")
        }
        return filterResult
    }

    companion object
}
