/*
 * Wraps a row view for RecyclerView with no data binding or click handling.
 */
package com.oplus.docscanner.ui.document.mainpage.common

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class PlaceholderViewHolder(view: View) : RecyclerView.ViewHolder(view)
