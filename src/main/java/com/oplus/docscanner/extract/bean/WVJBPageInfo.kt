/*
 * Kept from shrinking; holds a string list, total and page.
 */
package com.oplus.docscanner.extract.bean

import androidx.annotation.Keep

@Keep
data class WVJBPageInfo(var data: MutableList<String>, var total: Int, var page: Int)
