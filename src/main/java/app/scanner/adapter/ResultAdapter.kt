/*
 * Feeds a list of results into a RecyclerView that has a header row at position 0, so list item i
 * sits at adapter position i + 1. Each item's class and numeric code choose a view type:
 * UiBaiduData by its code and data.type, UiLLMData and UiErrorData by code alone, and anything
 * else becomes an unknown result. onCreateViewHolder turns those types into holders, and
 * onBindViewHolder passes the item to any BaseSearchViewHolder. updateItems swaps the list,
 * listener and animation flag that later calls read.
 */
package app.scanner.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.scanner.holder.AnswerCardHolder
import app.scanner.holder.BaseSearchViewHolder
import app.scanner.holder.FullKvCardHolder
import app.scanner.holder.NoResultHolder
import app.scanner.holder.RejectedResultHolder
import app.scanner.holder.SecuritySearchViewHolder
import app.scanner.holder.TrimmedKvCardHolder
import app.scanner.result.UiBaiduData
import app.scanner.result.UiErrorData
import app.scanner.result.UiLLMData
import app.ui.adapter.BaseResultAdapter
import com.oplus.scanner.ui.panel.PanelLayoutResources
import com.oplus.scanner.ui.panel.widget.COUIAnimateTextView

class ResultAdapter(
    private var items: List<Any>,
    private var listener: COUIAnimateTextView.AnimationListener?,
    private var animated: Boolean
) : BaseResultAdapter() {
    /**
     * At most one answer-card holder is ever built; later requests for that view type return this
     * instance, and resetStatusHolder can stop its animations.
     */
    private var statusHolder: AnswerCardHolder? = null

    private fun inflateStateView(parent: ViewGroup): View {
        return LayoutInflater.from(parent.context)
            .inflate(PanelLayoutResources.item_answer_card, parent, false)
    }

    private fun inflateErrorView(parent: ViewGroup): View {
        return LayoutInflater.from(parent.context)
            .inflate(PanelLayoutResources.item_error_result, parent, false)
    }

    private fun inflateUnknownView(parent: ViewGroup): View {
        return LayoutInflater.from(parent.context)
            .inflate(PanelLayoutResources.item_unknown_result, parent, false)
    }

    private fun inflateResultView(parent: ViewGroup): View {
        return LayoutInflater.from(parent.context)
            .inflate(PanelLayoutResources.item_result_card, parent, false)
    }

    /**
     * Error items get the error card only for code 2001; every other code shows the unknown-result
     * view.
     */
    private fun errorViewType(error: UiErrorData): Int{
        return when(error.code){
            2001 -> VIEW_TYPE_ERROR_ANSWER_CARD
            else -> VIEW_TYPE_UNKOWN_RESULT
        }
    }

    private fun statusViewType(state: UiLLMData): Int{
        return when(state.code){
            200 -> VIEW_TYPE_ANSWER_CARD
            2001 -> VIEW_TYPE_ERROR_ANSWER_CARD
            else -> VIEW_TYPE_UNKOWN_RESULT
        }
    }

    /**
     * Code 200 picks the card from data.type: "animal" gives the security card, "plant" the
     * trimmed card, and the literal "unkown" the unknown view. Every other type, listed or not,
     * gives the general card. Code 2001 gives the error card and any other code the unknown view.
     */
    private fun resultTypeOf(item: UiBaiduData): Int{
        return when(item.code){
            200 -> when(item.data.type){
                "dishes" -> VIEW_TYPE_GENERAL_KV_CARD
                "face" -> VIEW_TYPE_GENERAL_KV_CARD
                "car" -> VIEW_TYPE_GENERAL_KV_CARD
                "brand_logo" -> VIEW_TYPE_GENERAL_KV_CARD
                "scan" -> VIEW_TYPE_GENERAL_KV_CARD

                "others" -> VIEW_TYPE_GENERAL_KV_CARD
                "animal" -> VIEW_TYPE_SECURITY_KV_CARD
                "plant" -> VIEW_TYPE_TRIMMED_KV_CARD
                "unkown" -> VIEW_TYPE_UNKOWN_RESULT
                else -> VIEW_TYPE_GENERAL_KV_CARD
            }
            2001 -> VIEW_TYPE_ERROR_ANSWER_CARD
            else -> VIEW_TYPE_UNKOWN_RESULT
        }
    }

    private fun itemSize() = items.size

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder? {
        return when (viewType) {
            VIEW_TYPE_ANSWER_CARD -> {
                // The else branch keeps the existing holder and only refreshes its listener and
                // animated flag from the latest updateItems call.
                if(statusHolder == null){
                    statusHolder = AnswerCardHolder(inflateStateView(parent), listener, animated)
                }else{
                    statusHolder?.setListener(listener, animated)
                }
                statusHolder
            }

            VIEW_TYPE_SECURITY_KV_CARD -> SecuritySearchViewHolder(
                inflateResultView(parent),
                animated
            )

            VIEW_TYPE_TRIMMED_KV_CARD -> TrimmedKvCardHolder(
                inflateResultView(parent),
                animated
            )

            VIEW_TYPE_GENERAL_KV_CARD -> FullKvCardHolder(
                inflateResultView(parent),
                animated
            )

            VIEW_TYPE_UNKOWN_RESULT -> NoResultHolder(inflateUnknownView(parent))
            VIEW_TYPE_ERROR_ANSWER_CARD -> RejectedResultHolder(inflateErrorView(parent))

            else -> null
        }
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        title: String?
    ) {
        // Holders that are not a BaseSearchViewHolder get no data; the index drops by one to skip
        // the header row.
        if (holder is BaseSearchViewHolder) {
            holder.bindData(items[position - 1], title)
        }
    }

    override fun getItemViewType(position: Int): Int {
        if (position == 0) {
            return VIEW_TYPE_HEAD
        }

        // With no items, position 1 is the placeholder row that getItemCount adds, and it shows
        // the unknown-result view.
        if (itemSize() == 0) {
            return VIEW_TYPE_UNKOWN_RESULT
        }

        // Example: items [UiLLMData code 200, UiBaiduData code 200 type "plant"] give position 1
        // the answer card and position 2 the trimmed card.
        val item = items[position - 1]
        return when (item) {
            is UiBaiduData -> resultTypeOf(item)
            is UiLLMData -> statusViewType(item)
            is UiErrorData -> errorViewType(item)
            else -> VIEW_TYPE_UNKOWN_RESULT
        }
    }

    override fun hasItems(): Boolean = items.isNotEmpty()

    fun resetStatusHolder(){
        statusHolder?.cancelAnimations()
    }

    /**
     * No change notification is sent here; the new values take effect on the next view-type,
     * create and bind calls.
     */
    fun updateItems(data: List<Any>, listener: COUIAnimateTextView.AnimationListener?, animated: Boolean){
        this.items = data
        this.listener = listener
        this.animated = animated
    }

    override fun getItemCount(): Int {
        // An empty list still reports two rows: the header and one unknown-result row.
        return if (itemSize() == 0) {
            2
        } else {
            itemSize() + 1
        }
    }

    companion object {
        private const val VIEW_TYPE_HEAD = 1001
        private const val VIEW_TYPE_ANSWER_CARD = 1002
        private const val VIEW_TYPE_GENERAL_KV_CARD = 1003
        private const val VIEW_TYPE_SECURITY_KV_CARD = 1004
        private const val VIEW_TYPE_TRIMMED_KV_CARD = 1005
        private const val VIEW_TYPE_UNKOWN_RESULT = 1999
        private const val VIEW_TYPE_ERROR_ANSWER_CARD = 2000
    }
}
