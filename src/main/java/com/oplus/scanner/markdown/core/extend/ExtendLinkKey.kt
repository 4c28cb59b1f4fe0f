/*
 * Key that describes a link by its label, title, destination and offset range, and compares all
 * five fields so it can serve in hash-based collections.
 */
package com.oplus.scanner.markdown.core.extend

class ExtendLinkKey {
    var label: String? = null
    var title: String? = null
    var destination: String? = null
    var startOffset = 0
    var endOffset = 0

    override fun equals(other: Any?): Boolean {
        if (other is ExtendLinkKey) {
            val a = (other.title == title) &&
                (other.startOffset == startOffset) &&
                (other.destination == destination)
            val b = (other.label == label) && (other.endOffset == endOffset)
            return a && b
        }
        // Any argument that is not an ExtendLinkKey falls back to identity comparison, which can
        // never match here.
        return super.equals(other)
    }

    override fun hashCode(): Int {
        // Null fields add 0 through Kotlin's nullable hashCode extension, so this hash does not
        // throw.
        var result = label.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + destination.hashCode()
        result = 31 * result + startOffset
        result = 31 * result + endOffset
        return result
    }
}
