// Stand-in for the UI kit's COUILinearLayoutManager, which the kit puts in AndroidX's package: a LinearLayoutManager.
package androidx.recyclerview.widget

import android.content.Context

open class COUILinearLayoutManager : LinearLayoutManager {
    constructor(context: Context) : super(context)
    constructor(context: Context, orientation: Int, reverseLayout: Boolean) : super(context, orientation, reverseLayout)
}
