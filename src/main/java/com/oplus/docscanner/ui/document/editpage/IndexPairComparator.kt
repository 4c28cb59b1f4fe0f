/*
 * Orders index–data pairs by their Int index alone, ascending, so SaveAllFilesTask can put
 * concurrent save results back in input order.
 */
package com.oplus.docscanner.ui.document.editpage

import com.oplus.docscanner.ui.document.editpage.bean.DocumentEditFileData

class IndexPairComparator : Comparator<Pair<Int, DocumentEditFileData?>> {
    override fun compare(o1: Pair<Int, DocumentEditFileData?>, o2: Pair<Int, DocumentEditFileData?>): Int {
        return compareValues(o1.first, o2.first)
    }
}
