package app.car.control

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.ContactsContract

/**
 * Whether the device has an app for each contact action a link offers: an action is offered only
 * when an activity answers its intent.
 */
object ContactSupport {

    private fun canHandle(context: Context, intent: Intent): Boolean =
        intent.resolveActivity(context.packageManager) != null

    @JvmStatic
    fun isDialSupported(context: Context): Boolean =
        canHandle(context, Intent(Intent.ACTION_DIAL, Uri.parse("tel:")))

    @JvmStatic
    fun isMessageSupported(context: Context): Boolean =
        canHandle(context, Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")))

    @JvmStatic
    fun isEmailSupported(context: Context): Boolean =
        canHandle(context, Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")))

    @JvmStatic
    fun isSaveSupported(context: Context): Boolean =
        canHandle(context, Intent(Intent.ACTION_INSERT_OR_EDIT).setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE))
}
