/*
 * Wraps a parsed address-book entry as router data of type ADDRESSBOOK. The contact fields are
 * nullable strings and arrays, and no display bitmap is passed to RouterData.
 */
package com.oplus.scanengine.router.data

import com.oplus.scanengine.common.data.AddressBookParserData
import com.oplus.scanengine.common.data.ParsedResultType

/**
 * Every contact field defaults to null, so a caller sets only the fields a scan produced. The
 * first parameter is just forwarded to the base class and is not stored here.
 */
class AddressBookRouterData constructor(
    displayResult: String,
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
) : RouterData(
    ParsedResultType.ADDRESSBOOK,
    displayResult,
    null
) {
    companion object {
        /**
         * Copies each field of the parser entry by name and passes displayResult by position.
         * Arrays are passed as references, so a change to an array shows in both the entry and the
         * router data.
         */
        fun toRouterData(entry: AddressBookParserData): AddressBookRouterData {
            return AddressBookRouterData(
                entry.displayResult,
                rawText = entry.rawText,
                names = entry.names,
                nicknames = entry.nicknames,
                pronunciation = entry.pronunciation,
                phoneNumbers = entry.phoneNumbers,
                phoneTypes = entry.phoneTypes,
                emails = entry.emails,
                emailTypes = entry.emailTypes,
                instantMessenger = entry.instantMessenger,
                note = entry.note,
                addresses = entry.addresses,
                addressTypes = entry.addressTypes,
                org = entry.org,
                birthday = entry.birthday,
                title = entry.title,
                urls = entry.urls,
                geo = entry.geo
            )
        }
    }
}
