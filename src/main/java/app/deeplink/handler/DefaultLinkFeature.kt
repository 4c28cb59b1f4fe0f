/*
 * Handles a clicked web link item by reporting the operation to the tracker and routing the input
 * text through DeepLinkRouter.routeBody, with both calls given the same request id.
 */
package app.deeplink.handler

import android.content.Context
import app.deeplink.router.DeepLinkRouter
import app.popup.DeepLinkPopupItem
import app.selection.ItemManager
import app.supertext.track.SuperTextTracker
import supertext.link.OnDeepLinkItemClickListener
import app.link.WebLinkHandler

class DefaultLinkFeature(
    onDeepLinkItemClickListener: OnDeepLinkItemClickListener,
    private val popupSource: ItemManager?
) :
    WebLinkHandler(onDeepLinkItemClickListener, popupSource) {
    override fun openUrl(context: Context, inputStr: String, item: DeepLinkPopupItem) {
        // The id is the current time in millis plus a random 0..10000, inclusive, as a decimal
        // string: 1000 plus 42 gives "1042".
        val requestId =
            (System.currentTimeMillis() + (0..10000).random()).toString()
        SuperTextTracker.reportAiOperation(
            "",
            item.nlpKey,
            requestId,
            context.packageName
        )
        DeepLinkRouter.routeBody(context, inputStr, 2, requestId)
    }
}
