/*
 * Turns a QBarScanResult into a ParsedResult, choosing the path by scan format. Ten
 * one-dimensional barcode formats go straight to TextBranchParser.parseBarcode. Every other format
 * goes through a priority chain: the private-code, mobile-moving, Microsoft, GaoDe, wallet and URI
 * parsers, then the ordered TEXT_PARSERS array, and plain text last. A URI or TEXT result then
 * gets a second try with DefaultParser. The parser objects in TEXT_PARSERS are built once and
 * shared by every call, while the other parsers are created anew with the context on each call.
 */
package com.oplus.scanengine.parser

import android.content.Context
import com.oplus.scanengine.common.data.BarcodeFormat
import com.oplus.scanengine.common.data.ParsedResultType
import com.oplus.scanengine.common.data.QBarScanResult
import com.oplus.scanengine.common.utils.LogUtils
import com.oplus.scanengine.parser.parsers.AddressBookAUResultParser
import com.oplus.scanengine.parser.parsers.AddressBookDoCoMoResultParser
import com.oplus.scanengine.parser.parsers.BizcardResultParser
import com.oplus.scanengine.parser.parsers.BookmarkDoCoMoResultParser
import com.oplus.scanengine.parser.parsers.DefaultParser
import com.oplus.scanengine.parser.parsers.EmailAddressResultParser
import com.oplus.scanengine.parser.parsers.EmailDoCoMoResultParser
import com.oplus.scanengine.parser.parsers.ExpandedProductResultParser
import com.oplus.scanengine.parser.parsers.GaoDeParser
import com.oplus.scanengine.parser.parsers.GeoResultParser
import com.oplus.scanengine.parser.parsers.HttpResultParser
import com.oplus.scanengine.parser.parsers.ISBNResultParser
import com.oplus.scanengine.parser.parsers.MicrosoftParser
import com.oplus.scanengine.parser.parsers.MobileMovingParser
import com.oplus.scanengine.parser.parsers.ParsedResult
import com.oplus.scanengine.parser.parsers.PrivateCodeParser
import com.oplus.scanengine.parser.parsers.ProductResultParser
import com.oplus.scanengine.parser.parsers.SMSMMSResultParser
import com.oplus.scanengine.parser.parsers.SMSTOMMSTOResultParser
import com.oplus.scanengine.parser.parsers.SMTPResultParser
import com.oplus.scanengine.parser.parsers.SchemeParser
import com.oplus.scanengine.parser.parsers.TelResultParser
import com.oplus.scanengine.parser.parsers.TextBranchParser
import com.oplus.scanengine.parser.parsers.URIResultParser
import com.oplus.scanengine.parser.parsers.URLTOResultParser
import com.oplus.scanengine.parser.parsers.UriParser
import com.oplus.scanengine.parser.parsers.VCardResultParser
import com.oplus.scanengine.parser.parsers.VEventResultParser
import com.oplus.scanengine.parser.parsers.VINResultParser
import com.oplus.scanengine.parser.parsers.WalletParser
import com.oplus.scanengine.parser.parsers.WifiResultParser

/**
 * 扫码结果解析管理类
 */
class ParserManager {
    companion object {
        private const val TAG = "ParserManager"

        /**
         * Array order sets priority, because the first parser to return non-null wins. For
         * example, SchemeParser and HttpResultParser are tried before the generic URIResultParser.
         */
        private val TEXT_PARSERS = arrayOf(
            SchemeParser(),
            HttpResultParser(),
            BookmarkDoCoMoResultParser(),
            AddressBookDoCoMoResultParser(),
            EmailDoCoMoResultParser(),
            AddressBookAUResultParser(),
            VCardResultParser(),
            BizcardResultParser(),
            VEventResultParser(),
            EmailAddressResultParser(),
            SMTPResultParser(),
            TelResultParser(),
            SMSMMSResultParser(),
            SMSTOMMSTOResultParser(),
            GeoResultParser(),
            WifiResultParser(),
            URLTOResultParser(),
            URIResultParser(),
            ISBNResultParser(),
            ProductResultParser(),
            ExpandedProductResultParser(),
            VINResultParser()
        )

        /**
         * No custom rules run for barcodes; the text is classified directly and the decoded image
         * is attached.
         */
        private fun parseCodeBar(result: QBarScanResult): ParsedResult {
            val parsedResult = TextBranchParser.parseBarcode(result.mShowResult)
            parsedResult.parsedImg = result.decodeImg
            LogUtils.d(TAG, "parseResult success: barcode")
            return parsedResult
        }

        /**
         * Custom and text rules run first, and if none matches, the text is treated as plain TEXT.
         * The result is never null.
         */
        private fun parseQR(result: QBarScanResult, context: Context): ParsedResult {
            var parsedResult = useCustomParseRules(result, context)
            if (parsedResult == null) {
                LogUtils.d(TAG, "parseResult success, final: TEXT")
                parsedResult = TextBranchParser.parseText(result.mShowResult)
            }
            // For URI or TEXT results, mShowResult on the caller's scan result is replaced with
            // the display text before DefaultParser runs. That replacement stays even when
            // DefaultParser returns null and the earlier result is kept.
            if (parsedResult.type == ParsedResultType.URI || parsedResult.type == ParsedResultType.TEXT) {
                val newUrl = parsedResult.displayResult
                //更新mShowResult
                result.mShowResult = newUrl
                val unknownParsedResult = DefaultParser(context).parse(result)
                if (unknownParsedResult != null) {
                    LogUtils.d(TAG, "parseResult success: default")
                    parsedResult = unknownParsedResult
                }
            }
            // The image is set here on whichever result won. This covers the private-code and URI
            // results, which useCustomParseRules returns without an image.
            parsedResult.parsedImg = result.decodeImg
            return parsedResult
        }

        //自定义解析的规则
        private fun useCustomParseRules(results: QBarScanResult, context: Context): ParsedResult? {
            // Each parser is tried in turn, and the first non-null result is returned at once, so
            // a code matched by an earlier parser never reaches the later ones.
            val privateCodeResult = PrivateCodeParser(context).parse(results)
            if (privateCodeResult != null) {
                LogUtils.d(TAG, "parseResult success: PrivateCode")
                return privateCodeResult
            }
            val mobileMovingResult = MobileMovingParser(context).parse(results)
            if (mobileMovingResult != null) {
                mobileMovingResult.parsedImg = results.decodeImg
                LogUtils.d(TAG, "parseResult success: MobileMovingParser " + mobileMovingResult.type)
                return mobileMovingResult
            }
            val microsoftResult = MicrosoftParser(context).parse(results)
            if (microsoftResult != null) {
                microsoftResult.parsedImg = results.decodeImg
                LogUtils.d(TAG, "parseResult success: MicrosoftParser " + microsoftResult.type)
                return microsoftResult
            }
            val gaoDeResult = GaoDeParser(context).parse(results)
            if (gaoDeResult != null) {
                gaoDeResult.parsedImg = results.decodeImg
                LogUtils.d(TAG, "parseResult success: GaoDeParser " + gaoDeResult.type)
                return gaoDeResult
            }
            val walletResult = WalletParser(context).parse(results)
            if (walletResult != null) {
                walletResult.parsedImg = results.decodeImg
                LogUtils.d(TAG, "parseResult success: WalletParser " + walletResult.type)
                return walletResult
            }
            val uriResult = UriParser(context).parse(results)
            if (uriResult != null) {
                LogUtils.d(TAG, "parseResult success: NetWorkParser " + uriResult.type)
                return uriResult
            }
            // The text parsers are only reached when all six custom parsers return null.
            for (parse in TEXT_PARSERS) {
                val parsedResult = parse.parse(results)
                if (parsedResult != null) {
                    LogUtils.d(TAG, "parseResult success: TEXT_PARSERS")
                    return parsedResult
                }
            }
            // Returning null makes parseQR fall back to TextBranchParser.parseText.
            return null
        }

        /**
         * 解析
         * @param context 上下文
         * @param theResult 扫描结果
         */
        @JvmStatic
        fun parse(context: Context, theResult: QBarScanResult) : ParsedResult {
            LogUtils.d(TAG, "parseResult start, $theResult")
            // EAN_13, for example, takes the barcode path, and any format not listed here takes
            // the QR path with its custom rules.
            return when(theResult.mScanType) {
                BarcodeFormat.CODABAR,
                BarcodeFormat.CODE_39,
                BarcodeFormat.CODE_93,
                BarcodeFormat.CODE_128,
                BarcodeFormat.EAN_8,
                BarcodeFormat.EAN_13,
                BarcodeFormat.ITF,
                BarcodeFormat.UPC_A,
                BarcodeFormat.UPC_E,
                BarcodeFormat.UPC_EAN_EXTENSION -> parseCodeBar(theResult)

                else -> parseQR(theResult, context)
            }
        }

    }
}
