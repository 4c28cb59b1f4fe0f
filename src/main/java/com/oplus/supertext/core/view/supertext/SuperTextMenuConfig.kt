/*
 * Holds the super-text menu options, which Builder fills in and the getters read. builder() starts
 * from a Builder preset with nine link types and auto-dismiss off. Each setter writes straight
 * into the single config instance that build returns, so build hands back that same object, not a
 * copy. resolveSortType lets a debug system property override the configured sort order.
 */
package com.oplus.supertext.core.view.supertext

import android.text.TextUtils
import com.oplus.supertext.core.data.LinkType
import com.oplus.supertext.core.utils.SystemPropertiesUtils
import app.selection.ItemManager

/**
 * 超级文本菜单配置
 */
class SuperTextMenuConfig private constructor() {

    /**
     * Entries are unique because addLinkType skips types already present. hasLinkType is a plain
     * membership test.
     */
    private val linkTypes = ArrayList<LinkType>()
    private var isEnableFilter = true
    private var isAutoDismiss = false
    private var isCheckable = false
    private var isEnabled = true
    private var tintOverride: Boolean? = null
    private var customAdapter: ItemManager? = null
    private var isCompact = false
    private var backgroundColor: Int? = null
    /**
     * Used by resolveSortType when the property is empty or is not one of the two recognised
     * values.
     */
    private var sortType = SortType.CLOUD_RULE

    /**
     * 排序类型。若系统属性值不为空，则优先使用属性值
     */
    fun resolveSortType(): SortType {
        val value = SystemPropertiesUtils.getProperty("debug.supertext.sort_type")

        // TextUtils.isEmpty treats both null and empty text as unset.
        return if (TextUtils.isEmpty(value)) {
            sortType
        } else {
            // The match is case-sensitive. "local_rule" selects LOCAL_RULE whatever the builder
            // set, while other text, such as "LOCAL_RULE" in capitals, falls back to sortType.
            when (value) {
                "local_rule" -> SortType.LOCAL_RULE
                "cloud_rule" -> SortType.CLOUD_RULE
                else -> sortType
            }
        }
    }

    fun getBackgroundColor(): Int? = backgroundColor

    fun isCompact(): Boolean = isCompact

    fun isCheckable(): Boolean = isCheckable

    fun isEnableFilter(): Boolean = isEnableFilter

    fun isEnabled(): Boolean = isEnabled

    fun isAutoDismiss(): Boolean = isAutoDismiss

    fun hasLinkType(linkType: LinkType): Boolean {
        return linkTypes.contains(linkType)
    }

    fun getTintOverride(): Boolean? = tintOverride

    fun getCustomAdapter(): ItemManager? = customAdapter

    class Builder {
        private val config = SuperTextMenuConfig()

        fun setEnableFilter(enableFilter: Boolean): Builder {
            config.isEnableFilter = enableFilter
            return this
        }

        fun addLinkType(linkType: LinkType): Builder {
            // Keeps duplicates out, so adding a type again, such as one of builder()'s presets,
            // leaves the list unchanged.
            if (!config.linkTypes.contains(linkType)) {
                config.linkTypes.add(linkType)
            }
            return this
        }

        fun build(): SuperTextMenuConfig {
            return config
        }

        fun setAutoDismiss(autoDismiss: Boolean): Builder {
            config.isAutoDismiss = autoDismiss
            return this
        }

        fun setTintOverride(tintOverride: Boolean?): Builder {
            config.tintOverride = tintOverride
            return this
        }

        fun setCustomAdapter(menuCustomAdapter: ItemManager): Builder {
            config.customAdapter = menuCustomAdapter
            return this
        }

        fun setSortType(sortType: SortType): Builder {
            config.sortType = sortType
            return this
        }
    }

    companion object {

        /**
         * Creates a new Builder on each call, so configurations from separate calls never share
         * state.
         */
        fun builder(): Builder {
            return Builder()
                .addLinkType(LinkType.Phone)
                .addLinkType(LinkType.Email)
                .addLinkType(LinkType.Web)
                .addLinkType(LinkType.Book)
                .addLinkType(LinkType.Schedule)
                .addLinkType(LinkType.Express)
                .addLinkType(LinkType.Unit)
                .addLinkType(LinkType.Traffic)
                .addLinkType(LinkType.Picture)
                .setAutoDismiss(false)
        }
    }
}
