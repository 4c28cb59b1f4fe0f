/*
 * Shows MapAppEntity items in a RecyclerView as rows inflated from APP_ITEM_LAYOUT, each with the
 * entity's icon, name and a button. Pressing the button passes that row's entity to the
 * MapAppSelectListener. The adapter keeps and reads the list it was given.
 */
package supertext.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.supertext.MapAppSelectListener
import com.garberex.appcompat.button.COUIButton
import com.oplus.supertext.core.data.MapAppEntity
import com.oplus.supertext.ostatic.LayoutRes
import com.oplus.supertext.ostatic.ViewIdRes

internal class MapAppAdapter(
    private val list: List<MapAppEntity>,
    private val listener: MapAppSelectListener,
) : RecyclerView.Adapter<MapAppAdapter.AppViewHolder>() {

    /**
     * Reads the entity for this position on every bind, so a recycled holder shows the current
     * row.
     */
    override fun onBindViewHolder(holder: AppViewHolder, position: Int) {
        holder.icon.setImageDrawable(list[position].icon)
        holder.name.text = list[position].name
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(LayoutRes.APP_ITEM_LAYOUT, parent, false)
        val holder = AppViewHolder(view)
        // Set once per holder, the listener reads holder.layoutPosition at click time, so after
        // recycling it reports the row currently shown.
        holder.button.setOnClickListener(View.OnClickListener { view ->
            listener.onItemClick(list[holder.layoutPosition])
        })
        return holder
    }

    internal inner class AppViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val iconView: ImageView
        private val nameView: TextView
        private val buttonView: COUIButton

        /**
         * Each lookup is forced non-null, so the inflated layout must contain all three ids or
         * holder creation throws.
         */
        init {
            iconView = itemView.findViewById(ViewIdRes.ICON_ID)!!
            nameView = itemView.findViewById(ViewIdRes.MAP_APP_NAME)!!
            buttonView = itemView.findViewById(ViewIdRes.NAME_ID)!!
        }

        /**
         * button returns the view found by NAME_ID, icon the one by ICON_ID, and name
         * the one by MAP_APP_NAME.
         */
        val button: COUIButton
            get() = buttonView

        val icon: ImageView
            get() = iconView

        val name: TextView
            get() = nameView

    }
}
