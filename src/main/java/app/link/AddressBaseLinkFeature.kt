/*
 * Finds address spans in text, builds the popup menu for a tapped address and handles the chosen
 * action. createSubItems runs a TextExtractFeature over the input and turns each returned entity
 * into a LinkBuilder span. showLinkMenu asks FeatureControl on a worker thread whether sending to
 * a car is available and stores the answer in mCarConnected. It then builds and shows the menu on
 * the main thread, so createMenuItems reads a flag that was set just before. Subclasses supply
 * navigateTo for the navigate item.
 */
package app.link

import ai.nlu.model.NerEntity
import android.content.Context
import android.view.View
import app.car.control.CarControlUtils
import app.car.control.DeepLinkUtils
import app.control.FeatureControl
import app.popup.DeepLinkPopupItem
import app.selection.ItemManager
import app.supertext.track.SuperTextTracker
import com.oplus.supertext.core.ai.base.RensaLiaBaseFeature
import com.oplus.supertext.core.data.LinkBuilder
import com.oplus.supertext.core.data.LinkTextData
import com.oplus.supertext.core.data.LinkType
import com.oplus.supertext.core.utils.MiscUtils
import com.oplus.supertext.core.utils.SuperTextLog
import com.oplus.supertext.core.utils.ThreadUtils2
import com.oplus.supertext.interfaces.PopupItem
import com.oplus.supertext.ostatic.DrawableRes
import com.oplus.supertext.ostatic.StringRes
import ocr2.TextExtractFeature
import supertext.link.LinkFeature
import supertext.link.OnDeepLinkItemClickListener

/**
 * description : 提取关键信息基类
 */
abstract class AddressBaseLinkFeature(onDeepLinkItemClickListener: OnDeepLinkItemClickListener, private val mSuperTextConfig: ItemManager?) :
    LinkFeature(onDeepLinkItemClickListener, mSuperTextConfig) {
    /**
     * Written by the car-feature callback in showLinkMenu and read by createMenuItems; it decides
     * whether the send-to-car item appears.
     */
    private var mCarConnected = false

    /**
     * Called for the NAVIGATE_TO item with the selected text.
     */
    abstract fun navigateTo(context: Context, linkTextData: String, deepLinkPopupItem: DeepLinkPopupItem)

    override fun onItemAction(
        context: Context,
        popupItem: PopupItem,
        inputString: String,
        item: DeepLinkPopupItem
    ) {
        // The base action runs first, then the address-specific branch; reportTextKind is sent for
        // every item, including ones with no branch here.
        super.onItemAction(context, popupItem, inputString, item)
        when (popupItem) {
            PopupItem.COPY -> {
                SuperTextTracker.reportCopyAddress()
            }

            PopupItem.SEND_ADDRESS_TO_CAR -> {
                // The raw selected text is sent as the address, with no extraction or cleanup.
                CarControlUtils.sendAddressToCar(context, inputString)
                SuperTextTracker.reportSendAddressToCar(inputString)
            }

            PopupItem.NAVIGATE_TO -> {
                navigateTo(context, inputString, item)
            }

            else -> {}
        }
        SuperTextTracker.reportTextKind(linkType.name)


    }

    /**
     * Rejects every string, empty or not.
     */
    override fun accepts(inputStr: String): Boolean {
        return false
    }

    override val linkType: LinkType
        get() = LinkType.Address


    public override fun onMenuShown() {
        SuperTextTracker.reportSharePanel()
    }

    /**
     * The detector is created per call on the application context and released once its result is
     * in hand; the entity list is read after release.
     */
    override fun createSubItems(inputStr: String, context: Context): kotlin.collections.MutableList<LinkBuilder?> {
        val applicationContext = context.applicationContext
        val detector = TextExtractFeature(
            applicationContext
        )
        val address: List<NerEntity>? = detector.process4(inputStr, null)
        SuperTextLog.info(
            "AddressBaseLinkFeature",
            "AddressExtractDetector: inputStr= " + MiscUtils.maskString(inputStr)
        )
        val all: MutableList<LinkBuilder?> = ArrayList<LinkBuilder?>()
        detector.release()
        if (address != null) {
            for (entity in address) {
                val linkBuilder = LinkBuilder()
                linkBuilder.start = entity.start
                // The builder gets one less than the entity's end. An entity with start 3 and end
                // 10 becomes 3..9, which matches the last-character index the email and phone
                // features compute as start + length − 1.
                linkBuilder.end = entity.end - 1
                linkBuilder.linkType = LinkType.Address
                linkBuilder.text = entity.text
                SuperTextLog.info(
                    "AddressBaseLinkFeature",
                    "AddressExtractDetector: process= " + MiscUtils.maskString(entity.text)
                )
                all.add(linkBuilder)
            }
        }
        return all
    }

    override fun showLinkMenu(
        context: Context,
        linkTextData: LinkTextData,
        inputStr: String,
        position: Int,
        archView: View
    ) {
        // The flag is cleared first so that a car state from an earlier menu cannot add the
        // send-to-car item to this one.
        mCarConnected = false
        try {
            ThreadUtils2.runOnWorkThread {
                FeatureControl.checkTravelFeature(context.getApplicationContext(), "feature_address_to_car") { carConnect: Boolean ->
                    SuperTextLog.info(
                        "AddressBaseLinkFeature",
                        "getCarConnectState: " + carConnect
                    )
                    // Set before the main-thread post, because createMenuItems inside that post
                    // reads it.
                    mCarConnected = carConnect
                    ThreadUtils2.runOnMainThread {
                        showMenu(
                            context,
                            createMenuItems(context, linkTextData, inputStr),
                            inputStr,
                            position,
                            archView
                        )
                    }
                }
            }
        } catch (t: Throwable) {
            // If scheduling throws, the menu is shown straight away from the calling thread, so
            // the car check is skipped for this showing.
            SuperTextLog.error("AddressBaseLinkFeature", "getCarConnectState error: " + t.message)
            showMenu(
                context,
                createMenuItems(context, linkTextData, inputStr),
                inputStr,
                position,
                archView
            )
        }
    }


    /**
     * Item order is: the defaults from DeepLinkUtils, then send-to-car only when mCarConnected is
     * true, then navigate, which is always added last. When connected, this gives defaults + send
     * + navigate; otherwise defaults + navigate.
     */
    public override fun createMenuItems(
        context: Context,
        linkTextData: LinkTextData,
        inputStr: String
    ): ArrayList<DeepLinkPopupItem> {
        val defaultPopupItems = DeepLinkUtils.buildDefaultMenuItems(context, mSuperTextConfig)
        if (mCarConnected) {
            defaultPopupItems.add(
                DeepLinkPopupItem(
                    context.getDrawable(DrawableRes.ic_send_to_car),
                    context.getString(
                        StringRes.send_to_car
                    ), PopupItem.SEND_ADDRESS_TO_CAR, "send_address_to_car"
                )
            )
        }
        defaultPopupItems.add(
            DeepLinkPopupItem(
                context.getDrawable(DrawableRes.ic_navigate),
                context.getString(
                    StringRes.navigate_to
                ), PopupItem.NAVIGATE_TO, "address_search"
            )
        )
        return defaultPopupItems
    }

    companion object
}
