/*
 * Offers a picture link menu that holds only the default items from DeepLinkUtils. When the
 * recognize picture item is clicked, the feature reports it to the tracker and starts the image
 * recognition activity. The activity is started only if another installed app declares a boolean
 * meta-data flag. If that lookup fails or the flag is absent, the action is only logged. The
 * superclass handles each item action first, and this class then adds its own handling for
 * RECOGNIZE_PICTURE.
 */
package app.deeplink.handler

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.text.TextUtils
import app.car.control.DeepLinkUtils
import app.popup.DeepLinkPopupItem
import app.selection.ItemManager
import app.supertext.track.SuperTextTracker
import com.oplus.supertext.core.data.LinkBuilder
import com.oplus.supertext.core.data.LinkTextData
import com.oplus.supertext.core.data.LinkType
import com.oplus.supertext.core.utils.SuperTextLog
import com.oplus.supertext.interfaces.PopupItem
import supertext.link.LinkFeature
import supertext.link.OnDeepLinkItemClickListener

class PictureLinkFeature(
    onDeepLinkItemClickListener: OnDeepLinkItemClickListener,
    private val popupSource: ItemManager?
) :
    LinkFeature(onDeepLinkItemClickListener, popupSource) {
    companion object {
        private const val TAG = "PictureLinkFeature"
    }

    private fun jumpRecognizePicture(context: Context) {
        if (!isPictureSkillSupported(context)) {
            SuperTextLog.error(TAG, "jumpRecognizePicture not support!")
            return
        }
        Intent("oplus.intent.action.RECOGNIZE_IMAGE").also {
            // FLAG_ACTIVITY_NEW_TASK lets startActivity run from a Context that is not an
            // Activity.
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(it)
        }
    }

    // The directui app announces the picture recognition skill through its meta-data
    private fun isPictureSkillSupported(context: Context): Boolean {
        // A missing package throws NameNotFoundException, and a null metaData fails on getBoolean.
        // runCatching turns both into false. An absent key also gives false.
        return kotlin.runCatching {
            context.packageManager.getApplicationInfo(
                "com.coloros.directui",
                PackageManager.GET_META_DATA
            ).metaData.getBoolean("support_recognize_picture_skill")
        }.onFailure {
            SuperTextLog.error(TAG, "get metadata failed:${it.message}")
        }.getOrDefault(false)
    }

    override fun onItemAction(
        context: Context,
        popupItem: PopupItem,
        linkString: String,
        item: DeepLinkPopupItem
    ) {
        super.onItemAction(context, popupItem, linkString, item)
        when (popupItem) {
            PopupItem.RECOGNIZE_PICTURE -> {
                SuperTextTracker.reportAiOperation(
                    "",
                    item.nlpKey,
                    "",
                    context.packageName
                )
                // Unlike the routed features, this report passes an empty request id because
                // nothing is routed afterwards.
                jumpRecognizePicture(context)
            }
            else -> {

            }
        }
    }

    override fun accepts(inputStr: String): Boolean {
        // inputStr is a non-null String here, so this is true for any text of length one or more.
        return !TextUtils.isEmpty(inputStr)
    }

    override val linkType: LinkType
        get() = LinkType.Picture

    /**
     * 创建子菜单
     */
    override fun createSubItems(inputStr: String, context: Context): List<LinkBuilder?> {
        // Picture links have no sub items.
        return listOf()
    }

    override fun createMenuItems(
        context: Context,
        linkTextData: LinkTextData,
        inputStr: String
    ): ArrayList<DeepLinkPopupItem> {
        // The default items are copied into a fresh ArrayList that this method returns.
        val list = ArrayList<DeepLinkPopupItem>()
        list.addAll(DeepLinkUtils.buildDefaultMenuItems(context, popupSource))
        return list
    }
}
