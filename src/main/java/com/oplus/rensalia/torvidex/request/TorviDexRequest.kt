/*
 * Request config that carries an optional bitmap and a required type string.
 */
package com.oplus.rensalia.torvidex.request

import android.graphics.Bitmap
import androidx.annotation.Keep
import net.rentarex.RequestConfig

@Keep
class TorviDexRequest(
        var bitmap: Bitmap?=null,
        val type:String,
) : RequestConfig()
