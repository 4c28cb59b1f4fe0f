/*
 * Opens DocumentViewPictureActivity with all entries of the caller's Bundle copied into the intent
 * extras, then turns the activity's result into a list of path strings.
 */
package com.oplus.docscanner.ui.document.mainpage.common

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.activity.result.contract.ActivityResultContract
import com.oplus.docscanner.ui.document.viewpicture.DocumentViewPictureActivity

class ViewPicturesContract : ActivityResultContract<Bundle, ArrayList<String>?>() {
    override fun createIntent(context: Context, input: Bundle): Intent {
        return Intent(context, DocumentViewPictureActivity::class.java).apply {
            putExtras(input)
        }
    }

    override fun parseResult(resultCode: Int, intent: Intent?): ArrayList<String>? {
        Log.d("CommonDocumentMainPageFragment", "resultCode=${resultCode}")
        // With RESULT_OK, a missing intent or a missing "intent_arg_path_list" extra yields an
        // empty list; any other code yields null, so callers can tell a cancel from an empty
        // result.
        if (resultCode == Activity.RESULT_OK) {
            return intent?.getStringArrayListExtra("intent_arg_path_list")
                ?: arrayListOf()
        }
        return null
    }
}
