/*
 * Shows a list of image file paths as thumbnails in a RecyclerView. setItems replaces the whole
 * list and redraws every row. Each bind first trims the first row's margins, then defers the Glide
 * load until the ImageView has been laid out, so its width can size the request.
 */
package document.preview

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.log.DocScannerLog
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy
import com.bumptech.glide.request.target.Target
import res.R
import java.io.File

class DocumentPreviewAdapter : RecyclerView.Adapter<DocumentPreviewAdapter.PreviewViewHolder>() {

    private val items = ArrayList<String>()

    companion object {
        // Returns early if the hosting Activity is destroyed or finishing, because Glide.with
        // rejects such an Activity. Any exception from building or starting the request is logged,
        // not thrown.
        private fun loadThumbnail(
            holder: PreviewViewHolder,
            adapter: DocumentPreviewAdapter,
            position: Int
        ) {
            val context = holder.imageView.context
            if (context is Activity) {
                if (context.isDestroyed || context.isFinishing) {
                    return
                }
            }
            runCatching {
                // Width follows the view and height stays at the source size. AT_MOST downsampling
                // keeps the decoded bitmap no larger than that, and the memory cache is bypassed.
                Glide.with(context).load(File(adapter.items[position]))
                    .override(holder.imageView.width, Target.SIZE_ORIGINAL)
                    .skipMemoryCache(true)
                    .downsample(DownsampleStrategy.AT_MOST)
                    .placeholder(ColorDrawable(Color.TRANSPARENT))
                    .into(holder.imageView)
            }.onFailure {
                DocScannerLog.error("DocumentPreviewAdapter", "error = ${it.message}")
            }

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PreviewViewHolder =
        PreviewViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.document_preview_item, parent, false)
        )

    override fun onBindViewHolder(holder: PreviewViewHolder, position: Int) {
        // Margins are zeroed only when binding position 0.
        if (position == 0) {
            val layoutParams = holder.imageView.layoutParams
            if (layoutParams is ViewGroup.MarginLayoutParams) {
                layoutParams.setMargins(0, 0, 0, 0)//首项无间距
            }
        }
        // post runs after layout, so imageView.width holds the measured size when passed to
        // override.
        holder.imageView.post {
            loadThumbnail(holder, this, position)
        }
    }

    override fun getItemCount(): Int = items.size

    fun setItems(list: List<String>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    inner class PreviewViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView: ImageView = itemView.findViewById(R.id.document_preview_item_iv)
    }
}
