package com.coloros.ocrscanner.shopping

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.coloros.ocrscanner.R
import com.coloros.ocrscanner.utils.LogUtils

/**
 * The products of one shop of a shopping result, one grid cell each (picture, name, price, shop).
 * A tap opens the product: its shop app's link when an app takes it, else its web page. With
 * [finishOnEmpty], a shop without products runs [onEmpty] (the screen closes).
 */
class ShoppingAdapter(
    private val context: Context,
    private val finishOnEmpty: Boolean,
    private val onEmpty: Runnable?,
) : RecyclerView.Adapter<ShoppingAdapter.ItemHolder>() {

    private var items: List<Map<String, Any?>> = emptyList()

    fun setData(data: List<Map<String, Any?>>?) {
        items = data ?: emptyList()
        if (items.isEmpty() && finishOnEmpty) {
            onEmpty?.run()
        }
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder =
        ItemHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_shopping_product, parent, false))

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        val item = items[position]
        holder.title.text = item["title"] as? String
        holder.price.text = item["price"] as? String
        holder.vendor.text = item["vendor"] as? String
        val picture = item["thumburl"] as? String
        if (!TextUtils.isEmpty(picture)) {
            Glide.with(context).load(picture).into(holder.picture)
        }
        holder.itemView.setOnClickListener { open(item) }
    }

    private fun open(item: Map<String, Any?>) {
        val deeplink = (item["deeplink"] as? String)?.trim()
        if (!TextUtils.isEmpty(deeplink) && tryOpen(deeplink!!)) return
        val url = (item["url"] as? String)?.trim()
        if (TextUtils.isEmpty(url) || !tryOpen(url!!)) {
            LogUtils.warn(TAG, "no app opens the product")
        }
    }

    private fun tryOpen(link: String): Boolean = try {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)).apply {
            if (context !is android.app.Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        })
        true
    } catch (e: ActivityNotFoundException) {
        false
    }

    class ItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        val picture: ImageView = view.findViewById(R.id.shopping_item_picture)
        val title: TextView = view.findViewById(R.id.shopping_item_title)
        val price: TextView = view.findViewById(R.id.shopping_item_price)
        val vendor: TextView = view.findViewById(R.id.shopping_item_vendor)
    }

    companion object {
        private const val TAG = "ShoppingAdapter"
    }
}
