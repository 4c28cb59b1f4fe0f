/*
 * Extends ParseData for codes that several apps can open, keeping the candidate result types and
 * package names side by side.
 */
package com.oplus.scanengine.common.data

import android.graphics.Bitmap

class QRISParserData : ParseData {

    /**
     * isBack and codeCount keep the ParseData defaults, false and 1.
     */
    constructor(
        type: ParsedResultType,
        displayResult: String,
        parsedImg: Bitmap?,
        entity: ByteArrayEntity? = null,
        typeList: ArrayList<ParsedResultType>,
        packageList: ArrayList<String>
    ) : super(type, displayResult, parsedImg, entity) {
        this.typeList = typeList
        this.packageList = packageList
    }

    var typeList: ArrayList<ParsedResultType> //二维码的所有的可跳转类型
    var packageList: ArrayList<String> //二维码的所有的可跳转应用包名
}
