/*
 * Fills a DeeplinkManager with the link features whose types the config enables, then turns each
 * feature's detected links into LinkTextData. The init block adds up to five features in a fixed
 * order: phone, email, web, address, picture. collectLinks asks every menu item in list order, so
 * the output is grouped by feature rather than sorted by position. Before each result is built,
 * its text and positions are corrected for marks through getFilterMarksText and getMarkOffset.
 */
package ui.supertext

import android.content.Context
import app.deeplink.handler.PictureLinkFeature
import app.selection.ItemManager
import app.text.selection.DeeplinkManager
import app.textlink.EmailLinkFeature
import app.textlink.GenericLinkFeature
import app.textlink.MapAppLinkFeature
import app.textlink.WebLinkFeature
import com.oplus.supertext.core.data.LinkTextData
import com.oplus.supertext.core.data.LinkType
import com.oplus.supertext.core.view.supertext.SuperTextMenuConfig
import supertext.link.OnDeepLinkItemClickListener

class BasicLinkRecognizer(
    context: Context,
    superTextConfig: SuperTextMenuConfig,
    popupItemClickListener: OnDeepLinkItemClickListener,
    itemManager: ItemManager?
) : DeeplinkManager(context, superTextConfig, itemManager) {

    /**
     * Each feature is added only when the config enables its link type, and the order of these
     * checks becomes the scan order in collectLinks.
     */
    init {
        if (superTextConfig.hasLinkType(LinkType.Phone)) {
            getMenuItems().add(GenericLinkFeature(popupItemClickListener, itemManager))
        }
        if (superTextConfig.hasLinkType(LinkType.Email)) {
            getMenuItems().add(EmailLinkFeature(popupItemClickListener, itemManager))
        }
        if (superTextConfig.hasLinkType(LinkType.Web)) {
            getMenuItems().add(WebLinkFeature(popupItemClickListener, itemManager))
        }
        if (superTextConfig.hasLinkType(LinkType.Address)) {
            getMenuItems().add(MapAppLinkFeature(popupItemClickListener, itemManager))
        }
        if (superTextConfig.hasLinkType(LinkType.Picture)) {
            getMenuItems().add(PictureLinkFeature(popupItemClickListener, itemManager))
        }
    }

    override fun collectLinks(
        inputStringBuilder: StringBuilder,
        linkDataList: ArrayList<LinkTextData>
    ) {
        // The builder's text is passed as a String, and null entries from createSubItems are
        // dropped.
        for (deepLinkItem in getMenuItems()) {
            for (detectedLink in deepLinkItem.createSubItems(
                inputStringBuilder.toString(),
                getContext().applicationContext
            ).filterNotNull()) {
                // Update link text and positions
                val linkText = detectedLink.text
                // Text is filtered using the original start, so this must run before start is
                // shifted below.
                detectedLink.text = getFilterMarksText(linkText, detectedLink.start)
                // Each offset is looked up at the unshifted index: a start of 10 with an offset of
                // 2 becomes 8.
                detectedLink.start -= getMarkOffset(detectedLink.start)
                detectedLink.end -= getMarkOffset(detectedLink.end)
                LinkTextData(
                    detectedLink.start,
                    detectedLink.end,
                    detectedLink.linkType,
                    detectedLink.text
                ).apply {
                    // The result keeps a reference to the detected link before it is appended to
                    // the caller's list.
                    builder = detectedLink
                    linkDataList.add(this)
                }
            }
        }
    }

    companion object RecognizerCompanion
}
