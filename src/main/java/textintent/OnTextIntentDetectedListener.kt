package textintent

import com.oplus.supertext.core.data.LinkTextData

/**
 * Told the links (phone, mail, web, address, ...) found in the recognised text.
 */
interface OnTextIntentDetectedListener {
    fun onTextIntentDetected(linkTextDataList: List<LinkTextData>)
}
