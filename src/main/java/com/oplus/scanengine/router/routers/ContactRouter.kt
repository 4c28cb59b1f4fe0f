/*
 * Turns a scanned contact card into a pre-filled insert screen in the system contacts app. route
 * hands the entity to parseContactInfo, which puts the name, organization and job title into fixed
 * insert extras. It gathers the repeatable fields as ContactsContract data rows built by the four
 * get helpers. Those rows travel together as one parcelable list, the activity is started, and the
 * outcome goes once to the optional callback, which gets the package that resolves the contacts
 * URI on success or failure.
 */
package com.oplus.scanengine.router.routers

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.provider.ContactsContract
import com.oplus.scanengine.common.utils.LogUtils
import com.oplus.scanengine.router.IResultRouterCallback
import com.oplus.scanengine.router.IRouter
import com.oplus.scanengine.router.ReportManager
import com.oplus.scanengine.router.data.AddressBookRouterData
import com.oplus.scanengine.router.utils.resolvePackageNameForUri

class ContactRouter : IRouter<AddressBookRouterData> {

    companion object {
        private const val TAG = "ContactRouter"
    }

    override fun route(context: Context, entity: AddressBookRouterData, callback: IResultRouterCallback?) {
        parseContactInfo(entity, context, callback)
    }

    /**
     * Builds one postal row per entry in addresses, storing the whole address string in DATA1 and
     * marking it as a work address. A null or empty list gives an empty collection, so the caller
     * can append the result without a check.
     */
    private fun getAddress(data: AddressBookRouterData): Collection<ContentValues> {
        val contentList: MutableList<ContentValues> = ArrayList()
        val addressList = data.addresses
        if (addressList == null || addressList.isEmpty()) return contentList
        for (address in addressList) {
            val values = ContentValues()
            values.put(
                ContactsContract.Data.MIMETYPE,
                ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE
            )
            values.put(ContactsContract.Data.DATA1, address)
            values.put(
                ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
                ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK
            )
            contentList.add(values)
        }
        return contentList
    }

    /**
     * Has the same row shape as getAddress, but for emails typed as TYPE_OTHER; two addresses give
     * two rows in list order.
     */
    private fun getEmails(data: AddressBookRouterData): Collection<ContentValues> {
        val contentList: MutableList<ContentValues> = ArrayList()
        val emailList = data.emails
        if (emailList == null || emailList.isEmpty()) return contentList
        for (email in emailList) {
            val values = ContentValues()
            values.put(
                ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE
            )
            values.put(ContactsContract.Data.DATA1, email)
            values.put(
                ContactsContract.CommonDataKinds.Email.TYPE,
                ContactsContract.CommonDataKinds.Email.TYPE_OTHER
            )
            contentList.add(values)
        }
        return contentList
    }

    /**
     * Builds one phone row per number, typed as TYPE_OTHER; duplicates are kept because nothing
     * filters the list.
     */
    private fun getPhones(data: AddressBookRouterData): Collection<ContentValues> {
        val contentList: MutableList<ContentValues> = ArrayList()
        val phoneList = data.phoneNumbers
        if (phoneList == null || phoneList.isEmpty()) return contentList
        for (phone in phoneList) {
            val values = ContentValues()
            values.put(
                ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
            )
            values.put(ContactsContract.Data.DATA1, phone)
            values.put(
                ContactsContract.CommonDataKinds.Phone.TYPE,
                ContactsContract.CommonDataKinds.Phone.TYPE_OTHER
            )
            contentList.add(values)
        }
        return contentList
    }

    /**
     * Website rows carry only MIMETYPE and DATA1, with no TYPE column, unlike the other three
     * helpers.
     */
    private fun getUrls(data: AddressBookRouterData): Collection<ContentValues> {
        val contentList: MutableList<ContentValues> = ArrayList()
        val websiteList = data.urls
        if (websiteList == null || websiteList.isEmpty()) return contentList
        for (website in websiteList) {
            val values = ContentValues()
            values.put(
                ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE
            )
            values.put(ContactsContract.Data.DATA1, website)
            contentList.add(values)
        }
        return contentList
    }

    /**
     * Every step sits inside one try, so any exception, including a missing contacts activity,
     * ends in a single onFail instead of reaching the caller.
     */
    private fun parseContactInfo(data: AddressBookRouterData, context: Context, callback: IResultRouterCallback?) {
        LogUtils.d(TAG, "parseContactInfo, entity =\u3000$data")
        try {
            val uri = ContactsContract.Contacts.CONTENT_URI
            val contactIntent = Intent(Intent.ACTION_INSERT, uri)
            //name
            val nameList = data.names
            // Only the first name is used; any further names in the list are dropped.
            if (!nameList.isNullOrEmpty()) {
                contactIntent.putExtra(ContactsContract.Intents.Insert.NAME, nameList[0])
            }
            // org
            val org = data.org
            if (!org.isNullOrEmpty()) {
                contactIntent.putExtra(ContactsContract.Intents.Insert.COMPANY, org)
            }
            // job title
            val jobTitle = data.title
            if (!jobTitle.isNullOrEmpty()) {
                contactIntent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, jobTitle)
            }
            //Email/ Phone/Address
            val dataList = ArrayList<ContentValues>()
            // Rows are appended as phones, emails, addresses, then websites; two phones and one
            // email give a three-row list with both phones first. An entity with none of these
            // still sends an empty list.
            dataList.addAll(getPhones(data))
            dataList.addAll(getEmails(data))
            dataList.addAll(getAddress(data))
            dataList.addAll(getUrls(data))
            contactIntent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, dataList)

            // NEW_TASK is required when context is not an Activity, which this method does not
            // rule out.
            contactIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            context.startActivity(contactIntent)
            // The report runs only after startActivity returns, so a failed launch is never
            // reported.
            ReportManager.reportRouter(context, data, TAG, "3")
            // The success result is the package resolved for the contacts URI.
            callback?.onSuccess(resolvePackageNameForUri(context.packageManager, uri))
            LogUtils.d(TAG, "parseContactInfo and startActivity onSuccess")
        } catch (e: Exception) {
            LogUtils.e(TAG, "parseContactInfo onFail, e: " + e.message)
            callback?.onFail(
                e,
                resolvePackageNameForUri(context.packageManager, ContactsContract.Contacts.CONTENT_URI)
            )
        }
    }
}
