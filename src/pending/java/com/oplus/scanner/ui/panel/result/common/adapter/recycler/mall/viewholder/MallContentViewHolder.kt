/*
 * Binds a row of mall product cards inside a RecyclerView item. The outer holder wraps up to a
 * configured number of the item view's children in ShoppingItemViewHolder instances. On bindData
 * it gives each one the product at the same index, or null when the list runs short. Each card
 * fills its title, price and extra text and loads a rounded, resized product image with Glide. On
 * click it tries an installed app link, then a mini program, then a web URL, in that order.
 */
package com.oplus.scanner.ui.panel.result.common.adapter.recycler.mall.viewholder

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.oplus.scanner.common.core.di.DI
import com.oplus.scanner.common.utils.LogUtils2
import com.oplus.scanner.common.utils.MiniProgramUtils
import com.oplus.scanner.common.utils.ZoomOpenUtils
import com.oplus.scanner.common.utils.initRoundRectCorner
import com.oplus.scanner.common.utils.startActivitySafely
import com.oplus.scanner.ui.panel.IdRes
import com.oplus.scanner.ui.panel.IntegerRes
import com.oplus.scanner.ui.panel.PanelContext
import java.math.BigDecimal
import model.MallResult
import res.DimenRes
import res.DrawableRes
import res.StringRes
import tracker.ClickTracker

@Suppress("MagicNumber")
internal class MallContentViewHolder(itemView: ViewGroup) : RecyclerView.ViewHolder(itemView) {

    private val productCounts: Int by lazy {
        PanelContext.getInstance().application.resources.getInteger(IntegerRes.mall_product_count)
    }

    /**
     * Built lazily on the first bindData from the first min(productCounts, childCount) children: 4
     * configured with 3 children gives 3 holders.
     */
    private val viewHolders: List<ShoppingItemViewHolder> by lazy {
        ArrayList<ShoppingItemViewHolder>().also { itemVhs ->
            val childCount: Int = itemView.childCount
            val viewHolderCount: Int = productCounts
            for (i in 0 until viewHolderCount) {
                if (i < childCount) {
                    itemVhs.add(ShoppingItemViewHolder(itemView.getChildAt(i)))
                }
            }
        }
    }

    /**
     * Extra holders get null and turn INVISIBLE so the row keeps its spacing; products beyond the
     * holder count are not shown.
     */
    fun bindData(data: List<MallResult.Product>) {
        viewHolders.forEachIndexed { index, viewHolder ->
            if (index < data.size) {
                viewHolder.bind(data[index])
            } else {
                viewHolder.bind(null)
            }
        }
    }

    /**
     * 商城商品卡片 viewholder;
     */
    private class ShoppingItemViewHolder(shoppingView: View) {

        val root: View
        private val image: ImageView
        private val context: Context
        private val priceView: TextView
        private val nameView: TextView
        private val extraView: TextView
        /**
         * Last product passed to bind and read by onItemClick; it stays null after bind(null),
         * which makes clicks on that card do nothing.
         */
        private var item: MallResult.Product? = null
        val imageSize: Int = shoppingView.resources.getDimensionPixelSize(DimenRes.shopping_image_size)

        // 多次使用，需要缓存
        val glideOptions: RequestOptions by lazy {
            // Corner radius and override size both come from dimension resources, so the loaded
            // image matches the size written into the URL by resizeImageUrl.
            RequestOptions.bitmapTransform(RoundedCorners(
                root.resources.getDimension(DimenRes.shopping_image_radius).toInt()
            )).override(imageSize, imageSize)
        }

        init {
            root = shoppingView
            context = shoppingView.context
            image = shoppingView.findViewById(IdRes.shopping_image)
            priceView = shoppingView.findViewById(IdRes.shopping_price)
            nameView = shoppingView.findViewById(IdRes.shopping_name)
            extraView = shoppingView.findViewById(IdRes.shopping_extra)
            initRoundRectCorner(0, shoppingView, shoppingView)
            // Set once here; the handler reads the current item at click time, so rebinding a card
            // needs no new listener.
            shoppingView.setOnClickListener {
                onItemClick(this, it)
            }
        }

        private fun onItemClick(holder: ShoppingItemViewHolder, v: View) {
            val item = holder.item ?: return
            // The click is reported to the mall service and the click tracker before routing, even
            // when none of the targets below can open.
            DI.getMallService().onProductClick(item.id)

            ClickTracker.getInstance().onClick()

            val url = item.url
            val appLink: String? = item.appLink
            val packageName: String? = item.packageName
            val miniProgram: String? = item.miniProgram
            val context = holder.root.context
            // The app link is used only when the product names a package and that package is
            // installed; CLEAR_TASK with NEW_TASK clears any existing task of the target before
            // starting it.
            if (!TextUtils.isEmpty(packageName)) {
                if (ZoomOpenUtils.isAppInstalled(context, packageName)) {
                    val intent = Intent().apply {
                        this.data = Uri.parse(appLink)
                        this.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or
                            Intent.FLAG_ACTIVITY_CLEAR_TASK
                    }
                    startActivitySafely(context = context, needShowToast = false, intent = intent) {
                        context.startActivity(intent)
                    }
                    return
                }
            }
            // Reached only when the app path did not start; a product with none of the three
            // targets only logs.
            if (!TextUtils.isEmpty(miniProgram)) {
                if (MiniProgramUtils.canLaunch(context, miniProgram)) {
                    MiniProgramUtils.launch(context, miniProgram, null)
                    return
                }
            }

            LogUtils2.debug(TAG, "url=$url")
            if (!TextUtils.isEmpty(url)) {
                ZoomOpenUtils.openUrl(context, url, true)
            } else {
                LogUtils2.debug(TAG, "addClickListener value is null!")
            }
        }

        private fun formatPrice(price: String): String {
            // Rounds half up to two decimals: "12.5" becomes "12.50" and "3.456" becomes "3.46"; a
            // non-numeric price makes BigDecimal throw NumberFormatException.
            return BigDecimal(price.trim()).setScale(2, BigDecimal.ROUND_HALF_UP).toString()
        }

        private fun resizeImageUrl(url: String): String {
            return url.replace("img/jfs", "img/s" + imageSize + "x" + imageSize + "_jfs")
                .replace("http:", "https:", true)
        }

        fun bind(item: MallResult.Product?) {
            val act = context as? Activity
            if (act != null) {
                // Binding is skipped while the host Activity is finishing or destroyed, which also
                // leaves item at its previous value; Glide.with throws for a destroyed Activity.
                if (act.isDestroyed || act.isFinishing) {
                    return
                }
            }
            this.item = item
            if (item == null) {
                // INVISIBLE rather than GONE keeps the empty card's slot in the row.
                root.visibility = View.INVISIBLE
                return
            } else {
                root.visibility = View.VISIBLE
            }
            bindText(nameView, item.title)
            bindText(priceView, item.price, StringRes.shopping_price_format)
            bindText(extraView, item.extra)
            Glide.with(root.context).load(resizeImageUrl(item.imageUrl)).centerCrop().apply(glideOptions)
                .placeholder(DrawableRes.mall_image_default).dontAnimate().into(image)
        }

        private fun bindText(view: TextView?, s: String?, id: Int = 0) {
            if (view == null) {
                return
            }
            // Null or empty text hides the view with GONE so it takes no space in the card.
            if (TextUtils.isEmpty(s)) {
                view.visibility = View.GONE
            } else {
                view.visibility = View.VISIBLE
                // Only the price call passes a format id, so only the price goes through
                // formatPrice before being put into the string resource; the other texts are set
                // as given.
                val result = if (id != 0) view.context.getString(id, formatPrice(s.toString())) else s
                view.text = result
            }
        }
    }

    companion object {
        private const val TAG = "ChildShoppingViewHolder"
    }
}
