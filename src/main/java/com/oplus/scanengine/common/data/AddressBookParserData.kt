package com.oplus.scanengine.common.data

import android.graphics.Bitmap

/**
 * A contact card (vCard, MECARD, ...) with its fields.
 */
class AddressBookParserData(
    displayResult: String,
    parsedImg: Bitmap?,
    val rawText: String? = null,
    val names: Array<String>? = null,
    val nicknames: Array<String>? = null,
    val pronunciation: String? = null,
    val phoneNumbers: Array<String>? = null,
    val phoneTypes: Array<String>? = null,
    val emails: Array<String>? = null,
    val emailTypes: Array<String>? = null,
    val instantMessenger: String? = null,
    val note: String? = null,
    val addresses: Array<String>? = null,
    val addressTypes: Array<String>? = null,
    val org: String? = null,
    val birthday: String? = null,
    val title: String? = null,
    val urls: Array<String>? = null,
    val geo: Array<String>? = null
) : ParseData(ParsedResultType.ADDRESSBOOK, displayResult, parsedImg)
