/*
 * Fills a DeeplinkManager with up to ten link features chosen by the config's enabled link types,
 * and builds one OIntentLinkDetector from the same config. collectLinks does not loop over the
 * features. It makes one detectLinks call on the whole text, corrects each link's text and
 * positions for marks, builds a LinkTextData from it and appends that to the caller's list.
 * Results come out in the detector's order.
 */
package ui.supertext

import android.content.Context
import app.deeplink.handler.BookLinkHandler
import app.deeplink.handler.DefaultLinkFeature
import app.deeplink.handler.ExpressLinkHandler
import app.deeplink.handler.OIntentLinkDetector
import app.deeplink.handler.PictureLinkFeature
import app.deeplink.handler.ScheduleLinkFeature
import app.deeplink.handler.TrafficLinkFeature
import app.deeplink.handler.UnitLinkFeature
import app.selection.ItemManager
import app.text.selection.DeeplinkManager
import app.textlink.EmailLinkFeature
import app.textlink.GenericLinkFeature
import app.textlink.MapAppLinkFeature
import com.oplus.supertext.core.data.LinkTextData
import com.oplus.supertext.core.data.LinkType
import com.oplus.supertext.core.view.supertext.SuperTextMenuConfig
import supertext.link.OnDeepLinkItemClickListener

class FullLinkRecognizer(
    context: Context,
    superTextConfig: SuperTextMenuConfig,
    popupItemClickListener: OnDeepLinkItemClickListener,
    itemManager: ItemManager?
) : DeeplinkManager(context, superTextConfig, itemManager) {

    // Link detector for initial link recognition
    private var linkSplitter: OIntentLinkDetector

    /**
     * The features are added in the order of these checks, and the web type maps to
     * DefaultLinkFeature here.
     */
    init {
        if (superTextConfig.hasLinkType(LinkType.Phone)) {
            getMenuItems().add(GenericLinkFeature(popupItemClickListener, itemManager))
        }
        if (superTextConfig.hasLinkType(LinkType.Email)) {
            getMenuItems().add(EmailLinkFeature(popupItemClickListener, itemManager))
        }
        if (superTextConfig.hasLinkType(LinkType.Web)) {
            getMenuItems().add(DefaultLinkFeature(popupItemClickListener, itemManager))
        }
        if (superTextConfig.hasLinkType(LinkType.Address)) {
            getMenuItems().add(MapAppLinkFeature(popupItemClickListener, itemManager))
        }
        if (superTextConfig.hasLinkType(LinkType.Book)) {
            getMenuItems().add(BookLinkHandler(popupItemClickListener, itemManager))
        }
        if (superTextConfig.hasLinkType(LinkType.Schedule)) {
            getMenuItems().add(ScheduleLinkFeature(popupItemClickListener, itemManager))
        }
        if (superTextConfig.hasLinkType(LinkType.Express)) {
            getMenuItems().add(ExpressLinkHandler(popupItemClickListener, itemManager))
        }
        if (superTextConfig.hasLinkType(LinkType.Unit)) {
            getMenuItems().add(UnitLinkFeature(popupItemClickListener, itemManager))
        }
        if (superTextConfig.hasLinkType(LinkType.Traffic)) {
            getMenuItems().add(TrafficLinkFeature(popupItemClickListener, itemManager))
        }
        if (superTextConfig.hasLinkType(LinkType.Picture)) {
            getMenuItems().add(PictureLinkFeature(popupItemClickListener, itemManager))
        }
        // linkSplitter is a non-null var with no initializer, so it has to be assigned in init; it
        // is set after the menu items are added.
        linkSplitter = OIntentLinkDetector(superTextConfig)
    }

    override fun collectLinks(
        inputStringBuilder: StringBuilder,
        linkDataList: ArrayList<LinkTextData>
    ) {
        // The detector gets the text as a String together with the application context.
        for (detectedLink in linkSplitter.detectLinks(
            inputStringBuilder.toString(),
            getContext().applicationContext
        )) {
            // Update link text and positions
            val linkText = detectedLink.text
            // Filtering uses the unshifted start, so it has to come before the position updates.
            detectedLink.text = getFilterMarksText(linkText, detectedLink.start)
            detectedLink.start -= getMarkOffset(detectedLink.start)
            // end uses the offset at end, which can be larger than the start's offset when marks
            // lie inside the link: start 4 and end 12 with offsets 1 and 3 become 3 and 9.
            detectedLink.end -= getMarkOffset(detectedLink.end)
            // build() creates the LinkTextData from the corrected link, and the result then holds
            // that link as its builder.
            detectedLink.build().apply {
                builder = detectedLink
                linkDataList.add(this)
            }
        }
    }

    companion object ProcessorCompanion
}
