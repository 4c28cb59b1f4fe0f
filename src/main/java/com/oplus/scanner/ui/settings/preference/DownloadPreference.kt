/*
 * Shows a settings preference holding a fixed list of three app rows, each with an icon, a name
 * and a button that opens the app's store page. When the preference is bound, it sizes its list
 * view to fit every row and attaches a fresh ShortcutAdapter. The adapter chooses each row's
 * content by position. For the third row it also checks the device brand. Every button tap ends in
 * openMarket, which sends a market URI to whatever store app can handle it.
 */
package com.oplus.scanner.ui.settings.preference

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import com.garberex.appcompat.button.COUIButton
import com.garberex.appcompat.list.COUIListView
import com.oplus.scanner.ui.settings.SettingsDrawableIds
import com.oplus.scanner.ui.settings.SettingsLayoutId
import com.oplus.scanner.ui.settings.SettingsViewIds
import res.ids.DimenIds
import res.ids.StringIds

class DownloadPreference : Preference {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr)

    /**
     * The preference is rebound each time its view is recycled, so this always points at the list
     * from the latest bind.
     */
    private var listView: COUIListView? = null

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        listView = holder.findViewById(SettingsViewIds.downloadList) as COUIListView
        if (listView != null) {
            val params: ViewGroup.LayoutParams = listView!!.layoutParams
            val dimenShortcut =
                context.resources.getDimensionPixelSize(DimenIds.downloadItemHeight)
            // The list gets a fixed height of row height times row count, so every row fits at
            // once. For example, a 60px row height gives 60 * 3 = 180px.
            params.height = dimenShortcut * ShortcutAdapter.getItemCount()
            listView!!.requestLayout()
            // A new adapter is created on every bind, so no row state carries over between binds.
            listView!!.adapter = ShortcutAdapter(context)
        }
    }

    /**
     * Serves exactly three rows, identified only by position: 0 is WeChat, 1 is Alipay, 2 is the
     * brand-specific wallet.
     */
    class ShortcutAdapter(private val context: Context) : BaseAdapter() {

        companion object {
            /**
             * The same count drives getCount and the preference's height calculation. Adding a row
             * means adding a position branch in getView, or the new row stays unfilled.
             */
            private const val itemCount = 3
            fun getItemCount(): Int {
                return itemCount
            }
        }

        private val inflater: LayoutInflater

        private var itemPadding = 0

        override fun getCount(): Int {
            return itemCount
        }

        /**
         * The item is simply its position, so callers get back an Int boxed as Any.
         */
        override fun getItem(position: Int): Any? {
            return position
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(
            position: Int,
            convertView: View?,
            parent: ViewGroup?
        ): View {
            // Recycled rows are reused as they are. Each position branch below rewrites the icon,
            // the name and the click listener, so no field is left over from the row's previous
            // position.
            val rootView: View = convertView ?: inflater.inflate(
                SettingsLayoutId.downloadItem,
                parent,
                false
            )
            when (position) {
                0 -> {
                    val imageView: ImageView =
                        rootView.findViewById<View>(SettingsViewIds.appIcon) as ImageView
                    imageView.setImageResource(SettingsDrawableIds.iconWeChat)
                    val description: TextView =
                        rootView.findViewById<View>(SettingsViewIds.appName) as TextView
                    description.text = context.getString(StringIds.weChat)
                    val downloadBtn: COUIButton =
                        rootView.findViewById<View>(SettingsViewIds.downloadButton) as COUIButton
                    downloadBtn.setOnClickListener { view -> onWeChatClick(view) }
                }
                1 -> {
                    val imageView: ImageView =
                        rootView.findViewById<View>(SettingsViewIds.appIcon) as ImageView
                    imageView.setImageResource(SettingsDrawableIds.iconAlipay)
                    val description: TextView =
                        rootView.findViewById<View>(SettingsViewIds.appName) as TextView
                    description.text = context.getString(StringIds.alipay)
                    val goBtn: COUIButton =
                        rootView.findViewById<View>(SettingsViewIds.downloadButton) as COUIButton
                    goBtn.setOnClickListener { view -> onAlipayClick(view) }
                }
                2 -> {
                    // The match is exact and case-sensitive. A brand reported as "oppo" or
                    // "oneplus" falls to the else branch and shows the realme wallet.
                    when (Build.BRAND) {
                        "OPPO" -> {
                            val description: TextView =
                                rootView.findViewById<View>(SettingsViewIds.appName) as TextView
                            description.text = "OPPO Pay"
                            val imageView: ImageView =
                                rootView.findViewById<View>(SettingsViewIds.appIcon) as ImageView
                            imageView.setImageResource(SettingsDrawableIds.iconOppoPay)
                        }
                        "OnePlus" -> {
                            val description: TextView =
                                rootView.findViewById<View>(SettingsViewIds.appName) as TextView
                            description.text = "OnePlus Pay"
                            val imageView: ImageView =
                                rootView.findViewById<View>(SettingsViewIds.appIcon) as ImageView
                            imageView.setImageResource(SettingsDrawableIds.iconOnePlusPay)
                        }
                        else -> {
                            val description: TextView =
                                rootView.findViewById<View>(SettingsViewIds.appName) as TextView
                            description.text = "realme Pay"
                            val imageView: ImageView =
                                rootView.findViewById<View>(SettingsViewIds.appIcon) as ImageView
                            imageView.setImageResource(SettingsDrawableIds.iconRealmePay)
                        }
                    }
                    // All three brand variants share one button handler and one target package.
                    val button: COUIButton =
                        rootView.findViewById<View>(SettingsViewIds.downloadButton) as COUIButton
                    button.setOnClickListener { view -> onWalletClick(view) }
                }
            }
            return rootView
        }

        /**
         * The View argument is ignored. Each handler only maps its row to a fixed package name for
         * openMarket.
         */
        private fun onWeChatClick(v: View) {
            openMarket("com.tencent.mm")
        }

        private fun onAlipayClick(v: View) {
            openMarket("com.eg.android.AlipayGphone")
        }

        private fun onWalletClick(v: View) {
            openMarket("com.finshell.wallet")
        }

        /**
         * The market URI is resolved by whatever store app is installed. If none handles it,
         * the tap does nothing.
         */
        private fun openMarket(packageName: String) {
            val uri = Uri.parse("market://details?id=$packageName")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            // The adapter's context need not be an Activity. Starting an activity from a
            // non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            try {
                context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
            }
        }

        /**
         * This runs after the constructor parameter is stored, so context is already usable when
         * inflater and itemPadding are set.
         */
        init {
            inflater = LayoutInflater.from(context)
            itemPadding =
                context.resources.getDimensionPixelSize(DimenIds.downloadItemPadding)
        }
    }
}
