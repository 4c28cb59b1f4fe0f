/*
 * Adjusts the dialog's layout each time its content view changes: the title view is shown with the
 * text from i0(), the summary view is hidden, the image view is shown with the drawable from d0(),
 * and the hint view is shown with the text from Z(). One padding value spaces them vertically, and
 * setIsShowInMaxHeight(true) is applied at the end.
 */
package com.oplus.scanner.ui.privacy.activities

import android.content.Context
import android.view.View
import android.widget.TextView
import com.garberex.appcompat.imageview.COUIRoundImageView
import com.garberex.appcompat.statement.a_2
import res.ids.DimenIds
import views.ViewIds

class PrivacyDialog(context: Context) : a_2(
    context
) {

    /**
     * Read once at construction and used as top padding for the title and hint and as bottom
     * padding for the image.
     */
    private val mContentPadding = context.resources.getDimensionPixelSize(DimenIds.contentPadding)

    override fun onContentChanged() {
        super.onContentChanged()
        // Each lookup is null-safe, so a layout lacking one of these ids simply skips that step.
        findViewById<TextView>(ViewIds.statement_title)?.apply {
            visibility = View.VISIBLE
            text = i0()
            setPadding(0, mContentPadding, 0, 0)
        }

        findViewById<TextView>(ViewIds.statement_summary)?.run {
            visibility = View.GONE
        }

        findViewById<COUIRoundImageView>(ViewIds.statement_image)?.apply {
            visibility = View.VISIBLE
            setPadding(0, 0, 0, mContentPadding)
            setImageDrawable(d0())
        }

        val tv = findViewById<TextView>(ViewIds.statement_hint)
        tv?.apply {
            visibility = View.VISIBLE
            text = Z()
            setPadding(0, mContentPadding, 0, 0)
        }

        setIsShowInMaxHeight(true)
    }

}
