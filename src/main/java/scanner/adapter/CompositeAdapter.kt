/*
 * Shows a RecyclerView list by chaining delegate BaseResultAdapters, each owning a run of
 * consecutive positions. In the code shown, the chain holds at most one ResultAdapter, built from
 * the source's searchResult. setSource stores the new data, rebuilds the chain and then calls
 * notifyDataSetChanged. Position lookups walk the delegates and add up their itemCount values to
 * find which delegate owns a position and its index inside that delegate. reset drops all state,
 * so the next source builds a fresh ResultAdapter.
 */
package scanner.adapter

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.scanner.adapter.ResultAdapter
import app.search.CommonResultData
import app.ui.adapter.BaseResultAdapter
import app.ui.adapter.ItemViewHolder
import com.oplus.scanner.ui.panel.widget.COUIAnimateTextView

class CompositeAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var contentAdapter: ResultAdapter? = null
    private var listener: COUIAnimateTextView.AnimationListener? = null
    private val delegates = arrayListOf<BaseResultAdapter>()

    private var source: CommonResultData? = null
    private var filePath: String? = null
    private var appliedSource: CommonResultData? = null

    @SuppressLint("NotifyDataSetChanged")
    private fun rebuildDelegates() {
        // Compares against the last source actually applied, so a source that was already applied
        // is not rebuilt.
        if (appliedSource == source) return
        appliedSource = source
        delegates.clear()

        // A null source or a null searchResult leaves delegates empty, so getItemCount returns 0.
        source?.let { current ->
            current.searchResult?.let { list ->
                if (contentAdapter == null) {
                    contentAdapter = ResultAdapter(
                        list,
                        listener,
                        current.isPlainSearchResult()
                    )
                } else {
                    // Reuses the existing adapter and its holders instead of creating a new one
                    // for every source.
                    contentAdapter?.updateItems(list, listener, current.isPlainSearchResult())
                }
                contentAdapter?.let { delegates.add(it) }
            }
        }

    }

    fun reset() {
        // Lets the old adapter clear its status holder before it is dropped.
        contentAdapter?.resetStatusHolder()
        contentAdapter = null
        listener = null
        // Clearing appliedSource means the next setSource rebuilds, even if it passes the same
        // object again.
        appliedSource = null
        source = null
        delegates.clear()
        filePath = null
    }

    override fun getItemCount(): Int {
        var count = 0
        delegates.forEach {
            count += it.itemCount()
            it.prepare()
        }
        return count
    }

    override fun getItemViewType(position: Int): Int {
        var offset = 0
        delegates.forEach { adapter ->
            val delegateCount = adapter.itemCount()
            adapter.prepare()
            // With delegates of sizes 3 and 5, position 4 fails 4 < 3, so offset becomes 3; then 4
            // < 8 holds and the second delegate returns the type for local index 1.
            if (position < offset + delegateCount) {
                return adapter.viewTypeAt(position - offset)
            } else {
                offset += delegateCount
            }
        }
        // A position past the combined count falls back to the default view type.
        return super.getItemViewType(position)
    }

    fun setListener(listener: COUIAnimateTextView.AnimationListener?) {
        this.listener = listener
    }

    fun setFilePath(filePath: String) {
        this.filePath = filePath
    }

    fun setSource(source: CommonResultData?) {
        if (this.source == source) return
        this.source = source
        rebuildDelegates()
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        var offset = 0
        delegates.forEach { adapter ->
            val delegateCount = adapter.itemCount()
            if (position < offset + delegateCount) {
                // filePath is passed through to the delegate unchanged and may be null.
                adapter.bind(holder, position - offset, filePath)
            }
            offset += delegateCount
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        delegates.forEach { adapter ->
            adapter.createViewHolder(parent, viewType)?.let { return it }
        }
        // When no delegate claims the type, an empty View stands in, so RecyclerView still
        // receives a holder.
        return ItemViewHolder(View(parent.context))
    }

    companion object

}
