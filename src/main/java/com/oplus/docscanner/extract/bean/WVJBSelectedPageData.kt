/*
 * A type code paired with a selected flag, kept from shrinking.
 */
package com.oplus.docscanner.extract.bean

import androidx.annotation.Keep

@Keep
data class WVJBSelectedPageData(var type: Int, var selected: Boolean)
