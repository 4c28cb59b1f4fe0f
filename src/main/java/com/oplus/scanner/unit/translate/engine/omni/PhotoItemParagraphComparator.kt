/*
 * Orders photo translate items by ascending paragraphNo; joinTranslations sorts with it before
 * grouping text into paragraphs.
 */
package com.oplus.scanner.unit.translate.engine.omni

import com.oplus.rensalia.translation.model.PhotoTranslateItem

class PhotoItemParagraphComparator : Comparator<PhotoTranslateItem> {
    override fun compare(o1: PhotoTranslateItem, o2: PhotoTranslateItem): Int {
        return Integer.compare(o1.paragraphNo, o2.paragraphNo)
    }
}
