package com.coloros.ocrscanner.objects

import android.view.View
import androidx.appcompat.app.AppCompatActivity

/** Shows the one subject of an answer about one subject, with its whole description. */
class StructuredContainer(activity: AppCompatActivity, callback: ContainerCallback?, parent: View) :
    LocalContentContainer(activity, callback, parent, false) {

    override fun bindData(data: ObjectDataParser.StructuredData) =
        super.bindData(ObjectDataParser.StructuredData().apply { mItemData = listOfNotNull(data.structuredInfo) })
}
