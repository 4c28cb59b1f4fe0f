package app.ui.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * One section of a composite result list (see scanner.adapter.CompositeAdapter): it counts, types,
 * creates and binds its own rows at positions local to the section.
 */
abstract class BaseResultAdapter {

    abstract fun getItemCount(): Int

    abstract fun getItemViewType(position: Int): Int

    /** Null when the view type is not one of this section's. */
    abstract fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder?

    abstract fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, title: String?)

    abstract fun hasItems(): Boolean

    /** Called before each count and type query; a section that builds its rows lazily does it here. */
    open fun prepare() {}

    fun itemCount(): Int = getItemCount()

    fun viewTypeAt(position: Int): Int = getItemViewType(position)

    fun createViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder? =
        onCreateViewHolder(parent, viewType)

    fun bind(holder: RecyclerView.ViewHolder, position: Int, filePath: String?) {
        onBindViewHolder(holder, position, filePath)
    }
}
