/*
 * Response data holding two back URIs, each defaulting to empty text.
 */
package com.oplus.rensalia.torvevo.data

import androidx.annotation.Keep

@Keep
data class TorveVoRspData(val backUri: String = "",
                                   val highBackUri: String = ""
)
