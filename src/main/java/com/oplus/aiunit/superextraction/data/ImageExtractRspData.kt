/*
 * One item of the JSON result list, which Gson fills by reflection.
 */
package com.oplus.aiunit.superextraction.data

import androidx.annotation.Keep

@Keep
data class ImageExtractRspData(
    val pdfInfo: List<SingleInfoData>?=null,
    val Backend:String="",
    val VersionName:String=""
)
