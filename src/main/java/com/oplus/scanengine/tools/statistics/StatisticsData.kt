/*
 * Holds one scan's report fields as process-wide mutable state. Setters fill them as a scan
 * proceeds, ReportManager copies them into an event map, and resetAllData clears them for the next
 * scan.
 */
package com.oplus.scanengine.tools.statistics

import android.graphics.Bitmap
import com.oplus.scanengine.tools.utils.LogUtils

object StatisticsData {

    const val TAG = "StatisticsData"
    var result: String = ""
    var fromPackage: String = ""
    var toPackage: String = ""
    var codeType: String = ""
    var codeImg: String = ""
    var codeImgOrg: String = ""
    var isSuccess: Int = 0
    var isWX: Int = 0
    var isWXSuccess: Int = 0

    fun resetAllData() {
        result = ""
        fromPackage = ""
        toPackage = ""
        codeType = ""
        isSuccess = 0
        codeImg = ""
        codeImgOrg = ""
        isWX = 0
        isWXSuccess = 0
    }

    fun setCodeImgOrg(bitmap: Bitmap?) {
        LogUtils.d(TAG, "setCodeImgOrg")
        if (bitmap != null) {
            // A null bitmap leaves the previous value in place; the 200-pixel cap is smaller than
            // the default of 300.
            this.codeImgOrg = ReportUtils.getValueFromBitmap(bitmap, 200)
        }
    }

    fun setType(type: String) {
        // An empty type clears the field; any other type is appended with an underscore, so "1"
        // then "2" after a reset gives "_1_2".
        if (type == "") {
            this.codeType = type
        } else {
            this.codeType += "_${type}"
        }
    }
}
