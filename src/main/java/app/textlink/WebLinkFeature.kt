/*
 * Web link action that reports the tapped popup item, then opens the selected text as a VIEW
 * intent with custom open animations. openUrl overrides the base handler and delegates to
 * openWebAddress, which owns the launch and its error handling.
 */
package app.textlink

import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.net.Uri
import app.popup.DeepLinkPopupItem
import app.selection.ItemManager
import app.supertext.track.SuperTextTracker
import com.oplus.supertext.core.utils.SuperTextLog
import com.oplus.supertext.ostatic.ThemeAttrs
import supertext.link.OnDeepLinkItemClickListener

class WebLinkFeature(onDeepLinkItemClickListener: OnDeepLinkItemClickListener, linkListener: ItemManager?) : app.link.WebLinkHandler(onDeepLinkItemClickListener, linkListener) {
    private fun openWebAddress(context: Context, inputString: String) {
        try {
            // The text goes to Uri.parse as it stands, so the chosen app sees exactly what was
            // selected.
            context.startActivity(
                Intent("android.intent.action.VIEW", Uri.parse(inputString)),
                ActivityOptions.makeCustomAnimation(context, ThemeAttrs.activityOpenEnter, ThemeAttrs.activityOpenExit).toBundle()
            )
        } catch (e: Exception) {
            SuperTextLog.error(TAG, "openWebAddress error: " + e.message)
        }
    }

    override fun openUrl(context: Context, inputString: String, item: DeepLinkPopupItem) {
        SuperTextTracker.reportAiOperation("", item.nlpKey, "", context.packageName);
        openWebAddress(context, inputString)
    }

    companion object {
        private const val TAG = "WebTextLinkFeature"
    }
}
