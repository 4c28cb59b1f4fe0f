package com.oplus.scanengine.parser.parsers

import com.google.zxing.Result
import com.google.zxing.client.result.AddressBookParsedResult
import com.oplus.scanengine.common.data.AddressBookParserData
import com.oplus.scanengine.common.data.ParseData
import com.oplus.scanengine.common.data.ParsedResultType
import com.oplus.scanengine.common.data.QBarScanResult
import com.google.zxing.BarcodeFormat as ZxingFormat
import com.google.zxing.client.result.ParsedResult as ZxingParsedResult
import com.google.zxing.client.result.ResultParser as ZxingParser

/**
 * The standard text formats (contacts, mail, phone, SMS, geo, events, products, URIs) are parsed
 * by the zxing library's client parsers; these adapters hand them the scan text and carry the
 * result back as the engine's ParsedResult.
 */
abstract class ZxingResultParser(private val parser: ZxingParser) : ResultParser() {
    override fun parse(theResult: QBarScanResult): ParsedResult? {
        val format = ZxingFormat.values().firstOrNull { it.name == theResult.mScanType.name } ?: ZxingFormat.QR_CODE
        val parsed = parser.parse(Result(getMassagedText(theResult), null, null, format)) ?: return null
        if (parsed is com.google.zxing.client.result.URIParsedResult) {
            return URIParsedResult(parsed.uri, parsed.title)
        }
        return LibraryParsedResult(parsed)
    }
}

/**
 * A result of a zxing client parser, under the engine's type of the same name.
 */
class LibraryParsedResult(val result: ZxingParsedResult) :
    ParsedResult(ParsedResultType.valueOf(result.type.name)) {

    override fun getDisplayResult(): String = result.displayResult

    override fun toParsedData(): ParseData {
        val card = result as? AddressBookParsedResult ?: return super.toParsedData()
        return AddressBookParserData(
            displayResult, parsedImg,
            rawText = getDisplayResult(),
            names = card.names,
            nicknames = card.nicknames,
            pronunciation = card.pronunciation,
            phoneNumbers = card.phoneNumbers,
            phoneTypes = card.phoneTypes,
            emails = card.emails,
            emailTypes = card.emailTypes,
            instantMessenger = card.instantMessenger,
            note = card.note,
            addresses = card.addresses,
            addressTypes = card.addressTypes,
            org = card.org,
            birthday = card.birthday,
            title = card.title,
            urls = card.urLs,
            geo = card.geo
        ).apply { isBack = this@LibraryParsedResult.isBack }
    }
}

class BookmarkDoCoMoResultParser : ZxingResultParser(com.google.zxing.client.result.BookmarkDoCoMoResultParser())
class AddressBookDoCoMoResultParser : ZxingResultParser(com.google.zxing.client.result.AddressBookDoCoMoResultParser())
class EmailDoCoMoResultParser : ZxingResultParser(com.google.zxing.client.result.EmailDoCoMoResultParser())
class AddressBookAUResultParser : ZxingResultParser(com.google.zxing.client.result.AddressBookAUResultParser())
class VCardResultParser : ZxingResultParser(com.google.zxing.client.result.VCardResultParser())
class BizcardResultParser : ZxingResultParser(com.google.zxing.client.result.BizcardResultParser())
class VEventResultParser : ZxingResultParser(com.google.zxing.client.result.VEventResultParser())
class EmailAddressResultParser : ZxingResultParser(com.google.zxing.client.result.EmailAddressResultParser())
class SMTPResultParser : ZxingResultParser(com.google.zxing.client.result.SMTPResultParser())
class TelResultParser : ZxingResultParser(com.google.zxing.client.result.TelResultParser())
class SMSMMSResultParser : ZxingResultParser(com.google.zxing.client.result.SMSMMSResultParser())
class SMSTOMMSTOResultParser : ZxingResultParser(com.google.zxing.client.result.SMSTOMMSTOResultParser())
class GeoResultParser : ZxingResultParser(com.google.zxing.client.result.GeoResultParser())
class URIResultParser : ZxingResultParser(com.google.zxing.client.result.URIResultParser())
class ISBNResultParser : ZxingResultParser(com.google.zxing.client.result.ISBNResultParser())
class ProductResultParser : ZxingResultParser(com.google.zxing.client.result.ProductResultParser())
class ExpandedProductResultParser : ZxingResultParser(com.google.zxing.client.result.ExpandedProductResultParser())
class VINResultParser : ZxingResultParser(com.google.zxing.client.result.VINResultParser())
