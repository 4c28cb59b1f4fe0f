/*
 * Email link action that records the tapped popup item, then asks the system to compose mail to
 * the selected text. It extends app.link.EmailLinkFeature; the overriding three-argument sendEmail
 * reports the item's nlpKey, then calls the private two-argument overload, which builds a SENDTO
 * intent with a mailto URI.
 */
package app.textlink

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import app.popup.DeepLinkPopupItem
import app.selection.ItemManager
import app.supertext.track.SuperTextTracker
import com.oplus.supertext.core.utils.SuperTextLog
import supertext.link.OnDeepLinkItemClickListener

class EmailLinkFeature(onDeepLinkItemClickListener: OnDeepLinkItemClickListener, linkListener: ItemManager?) : app.link.EmailLinkFeature(onDeepLinkItemClickListener, linkListener) {
    private fun sendEmail(context: Context, linkString: String) {
        // Uri.fromParts takes the address as the scheme-specific part and encodes it, so it needs
        // no escaping here.
        val intent = Intent("android.intent.action.SENDTO", Uri.fromParts("mailto", linkString, null))
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            SuperTextLog.error(TAG, "ActivityNotFoundException")
        }
    }

    override fun sendEmail(context: Context, inputString: String, item: DeepLinkPopupItem) {
        SuperTextTracker.reportAiOperation("", item.nlpKey, "", context.packageName);
        sendEmail(context, inputString)
    }

    companion object {
        private const val TAG = "EmailAddressLinkFeature"
    }
}
