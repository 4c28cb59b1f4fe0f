// Stand-in for the UI kit's COUIInputView: a COUIEditText with a length limit and an error line under it.
package com.garberex.appcompat.edittext

import android.content.Context
import android.text.InputFilter
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

open class COUIInputView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    val editText: COUIEditText = COUIEditText(context)
    private val errorView = TextView(context).apply {
        setTextColor(0xFFE53935.toInt())
        visibility = View.GONE
    }

    init {
        orientation = VERTICAL
        addView(editText, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(errorView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    fun setMaxCount(count: Int) {
        editText.filters = editText.filters.filterNot { it is InputFilter.LengthFilter }.toTypedArray() +
            InputFilter.LengthFilter(count)
    }

    /** Shows an error notice under the text, or hides it when empty. */
    fun J(notice: CharSequence?) {
        errorView.text = notice
        errorView.visibility = if (notice.isNullOrEmpty()) View.GONE else View.VISIBLE
        editText.setErrorState(!notice.isNullOrEmpty())
    }
}
