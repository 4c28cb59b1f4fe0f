/*
 * Holds a single back URI string, which defaults to empty when not supplied.
 */
package com.oplus.aiunit.clarityenhanced.data

import androidx.annotation.Keep

@Keep
data class ClarityRspData(
    val backUri: String = "",
)
