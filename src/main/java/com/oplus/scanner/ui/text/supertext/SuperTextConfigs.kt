/*
 * Builds the SuperTextMenuConfig objects used by the super-text view. The default config turns on
 * a fixed set of link types and ties auto-dismiss to a debug system property. The callback config
 * replaces the popup menu with an insert-into-note item followed by any select-all items. Its
 * setLabel acts as the click handler: it turns those items into callback keys and, for insertion,
 * broadcasts the text.
 */
package com.oplus.scanner.ui.text.supertext

import android.content.Context
import android.os.Build
import android.os.Bundle
import app.popup.DeepLinkPopupItem
import app.selection.ItemManager
import broadcast.BroadcastHelper
import com.oplus.scanner.common.utils.SystemPropertiesUtils
import res.ids.StringIds
import com.oplus.supertext.core.data.LinkType
import com.oplus.supertext.core.view.supertext.SortType
import com.oplus.supertext.core.view.supertext.SuperTextMenuConfig
import com.oplus.supertext.interfaces.PopupItem
import com.oplus.supertext.ostatic.DrawableRes
import note.NoteIcons

object SuperTextConfigs {
    /**
     * Strictly greater than, so a device on Tiramisu itself gets false.
     */
    private val isAfterTiramisu: Boolean = (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU)

    @JvmStatic
    fun isParagraphEnabled(): Boolean {
        return SystemPropertiesUtils.get(
            "debug.ocrscanner.enable_paragraph",
            "true"
        ) == "true"
    }

    @JvmStatic
    fun createDefaultConfig(): SuperTextMenuConfig {
        return SuperTextMenuConfig.Builder()
            .addLinkType(LinkType.Address)
            .addLinkType(LinkType.Phone)
            .addLinkType(LinkType.Email)
            .addLinkType(LinkType.Web)
            .addLinkType(LinkType.Book)
            .addLinkType(LinkType.Schedule)
            .addLinkType(LinkType.Express)
            .addLinkType(LinkType.Traffic)
            .addLinkType(LinkType.Token)
            .addLinkType(LinkType.Unit)
            .setAutoDismiss(isParagraphEnabled())
            .setEnableFilter(false)
            .setSortType(SortType.CLOUD_RULE)
            .setTintOverride(isAfterTiramisu)
            .build()
    }

    @JvmStatic
    fun createConfigWithCallback(
        context: Context,
        callBack: (key: String) -> Unit
    ): SuperTextMenuConfig {
        return SuperTextMenuConfig.Builder()
            .setCustomAdapter(object : ItemManager {
                override fun filterItems(
                    menuItems: List<DeepLinkPopupItem>,
                    clickClearAtTheEnd: Boolean
                ): ArrayList<DeepLinkPopupItem> {
                    // Keeps only select-all items, so every other link or copy item is dropped
                    // from the menu.
                    val operatingItems = menuItems.filter {
                        it.popupItem == PopupItem.ALL_SELECT
                    } as ArrayList<DeepLinkPopupItem>

                    // map is used only for its side effect of giving each select-all item the
                    // select-all icon.
                    operatingItems.map {
                        if (it.popupItem == PopupItem.ALL_SELECT) {
                            it.icon = context.getDrawable(DrawableRes.selectAllIcon)
                        }
                    }
                    // The custom insert item goes at index 0, so it is always shown first, even
                    // when no select-all item survives the filter.
                    operatingItems.add(0, DeepLinkPopupItem(
                        context.getDrawable(NoteIcons.insertNote),
                        context.getString(StringIds.insertIntoNote),
                        PopupItem.CUSTOM,
                        "insert_into_note"
                    ))
                    return operatingItems
                }

                // Removal is ignored, so the list from filterItems is never shortened here.
                override fun remove(item: DeepLinkPopupItem) {}

                override fun setLabel(
                    item: DeepLinkPopupItem,
                    inputString: String
                ) {
                    // Any CUSTOM item is treated as insert-into-note: the broadcast goes out
                    // before the callback, so receivers get the text even if the callback finishes
                    // the activity.
                    when (item.popupItem) {
                        PopupItem.ALL_SELECT -> callBack("menu_select_all")
                        PopupItem.CUSTOM -> {
                            BroadcastHelper.sendEvent(
                                "on_insert_note_text",
                                Bundle().apply {
                                    putString("extra_ocr_result", inputString)
                                }
                            )
                            callBack("menu_insert_note")
                        }
                        else -> {}
                    }
                }
            })
            .build()
    }
}
