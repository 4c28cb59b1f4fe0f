package com.coloros.ocrscanner.objects

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.coloros.ocrscanner.R
import com.heytap.addon.util.d_2

/** Shows that the picture holds no object to tell about, only text. */
class EmptyContainer(activity: AppCompatActivity, callback: ContainerCallback?, parent: View) :
    GeneralContainer<Any?>(activity, callback, parent) {

    private val text: View = parent.findViewById(R.id.object_empty_text)

    override fun bindData(data: Any?) {
        text.visibility = View.VISIBLE
        callback?.onContentFinished(true, d_2.a)
    }

    override fun dismiss() {
        text.visibility = View.GONE
    }
}
