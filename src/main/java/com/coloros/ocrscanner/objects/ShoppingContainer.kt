package com.coloros.ocrscanner.objects

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.coloros.ocrscanner.R
import com.coloros.ocrscanner.repository.network.shopping.ShoppingResult
import com.coloros.ocrscanner.shopping.ShoppingAdapter

/** Shows the products of a shopping result, the shops' groups one after the other, two a row. */
class ShoppingContainer(activity: AppCompatActivity, callback: ContainerCallback?, parent: View) :
    GeneralContainer<ShoppingResult>(activity, callback, parent) {

    private val list: RecyclerView = parent.findViewById(R.id.object_shopping_list)
    private val adapter = ShoppingAdapter(activity, false, null)

    init {
        list.layoutManager = GridLayoutManager(activity, 2)
        list.adapter = adapter
    }

    override fun bindData(data: ShoppingResult) {
        adapter.setData(data.resultMaps.flatten())
        adapter.notifyDataSetChanged()
        list.visibility = View.VISIBLE
        callback?.onContentFinished(true, data.resultCount)
    }

    override fun dismiss() {
        list.visibility = View.GONE
    }
}
