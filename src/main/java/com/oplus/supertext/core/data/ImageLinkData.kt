/*
 * Link text data that also holds an optional bitmap, which stays private to this class.
 */
package com.oplus.supertext.core.data

import android.graphics.Bitmap

class ImageLinkData(
    startIndex: Int,
    endIndex: Int,
    linkType: LinkType,
    text: String,
    private val bitmap: Bitmap?
) : LinkTextData(
    startIndex,
    endIndex,
    linkType,
    text
)
