// Stand-in for the UI kit's COUIRecyclerView, which the kit puts in AndroidX's package: a RecyclerView.
package androidx.recyclerview.widget

import android.content.Context
import android.util.AttributeSet

open class COUIRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RecyclerView(context, attrs)
