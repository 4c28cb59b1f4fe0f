/*
 * Maps a decoded scan result to a ParsedResult according to its barcode format. Linear barcodes
 * become a BARCODE result holding the shown text. Two-dimensional and unlisted formats go through
 * a chain of parsers where the first non-null result wins: PrivateCodeParser, then UriParser, then
 * each TEXT_PARSERS entry in order, and finally a plain TextParsedResult. Matched results receive
 * the decoded image and shown text, and for private codes the image is cropped to the code's
 * rectangle.
 */
package com.oplus.scanengine.parser.parsers

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import android.util.Log
import com.oplus.scanengine.core.data.SimpleResultParser
import com.oplus.scanengine.sdk.QBarScanResult
import com.oplus.scanengine.tools.utils.LogUtils
import com.oplus.zxing.BarcodeFormat
import com.oplus.zxing.ParsedResult
import com.oplus.zxing.ParsedResultType
import com.oplus.zxing.ResultParser
import com.oplus.zxing.TextParsedResult

/**
 * 将解码结果转换成业务中心可以解析的格式
 */
class ParserManager {

  companion object {
    private const val TAG = "ParserManager"

    @JvmStatic
    fun parseResult(theResult: QBarScanResult, context: Context): ParsedResult {
      Log.i(TAG, "parseResult start, $theResult")
      // Formats not listed in either branch fall back to the two-dimensional parsing path.
      return when (theResult.mScanType) {
        BarcodeFormat.AZTEC, BarcodeFormat.DATA_MATRIX, BarcodeFormat.MAXICODE,
        BarcodeFormat.PDF_417, BarcodeFormat.QR_CODE -> parseQRResult(theResult, context)
        BarcodeFormat.CODABAR, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODE_128,
        BarcodeFormat.EAN_8, BarcodeFormat.EAN_13, BarcodeFormat.ITF, BarcodeFormat.UPC_A,
        BarcodeFormat.UPC_E, BarcodeFormat.UPC_EAN_EXTENSION -> parseCodeBarResult(theResult)
        else -> parseQRResult(theResult, context)
      }
    }

    private fun parseCodeBarResult(result: QBarScanResult): ParsedResult {
      //条形码直接返回扫码结果
      return SimpleResultParser(ParsedResultType.BARCODE, result.mShowResult)
    }

    private fun parseQRResult(result: QBarScanResult, context: Context): ParsedResult {
      val customCodeParser = PrivateCodeParser()
      var tempResult = customCodeParser.parse(result)
      //自定义码
      if (tempResult == null) {
        //URI
        val uriParser = UriParser(context)
        tempResult = uriParser.parse(result)
        if (tempResult == null) {
          //自定义码结果为空，解析为TEXT={@link TEXT_PARSERS}
          for (parser in TEXT_PARSERS) {
            tempResult = parser.parse(result)
            if (tempResult != null) {
              tempResult.parsedImg = result.decodeImg
              tempResult.mResult = result.mShowResult
              LogUtils.d(TAG, "parseResult success: TEXT_PARSERS")
              return tempResult
            }
          }
          LogUtils.d(TAG, "parseResult success, final: TEXT")
          return TextParsedResult(result.mShowResult, null)
        }
        tempResult.parsedImg = result.decodeImg
        tempResult.mResult = result.mShowResult
        LogUtils.d(TAG, "parseResult success: NetWorkParser " + tempResult.type)
        return tempResult
      }
      //自定义结果去除除二维码内的余像
      val tempRect: Rect = result.mRect
      if (result.decodeImg != null) {
        try {
          // Crops to mRect: a rect with left 10, top 20, right 110 and bottom 220 yields a 100 by
          // 200 bitmap starting at (10, 20).
          val tempImg: Bitmap =
              Bitmap.createBitmap(
                  result.decodeImg!!,
                  tempRect.left,
                  tempRect.top,
                  tempRect.right - tempRect.left,
                  tempRect.bottom - tempRect.top,
              )
          tempResult.parsedImg = tempImg
        } catch (e: Exception) {
          LogUtils.e(TAG, "createBitmap failed: ${e.message}")
          tempResult.parsedImg = result.decodeImg
        }
      } else {
        tempResult.parsedImg = result.decodeImg
      }
      tempResult.mResult = result.mShowResult
      LogUtils.d(TAG, "parseResult success: PrivateCode")
      return tempResult
    }

    /**
     * Built once with the companion object and shared by every call; later entries are tried only
     * if all earlier ones return null.
     */
    private val TEXT_PARSERS = arrayOf<ResultParser>(
        SchemeParser(), HttpResultParser(), BookmarkDoCoMoResultParser(),
        AddressBookDoCoMoResultParser(), EmailDoCoMoResultParser(), AddressBookAUResultParser(),
        VCardResultParser(), BizcardResultParser(), VEventResultParser(), EmailAddressResultParser(),
        SMTPResultParser(), TelResultParser(), SMSMMSResultParser(), SMSTOMMSTOResultParser(),
        GeoResultParser(), WifiResultParser(), URLTOResultParser(), URIResultParser(),
        ISBNResultParser(), ProductResultParser(), ExpandedProductResultParser(),
        VINResultParser(),
    )
  }
}
