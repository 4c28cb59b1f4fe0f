/*
 * Business-card capture page: when a photo arrives, it shows a blocking progress dialog, writes
 * the bitmap to card.jpg in the app's files directory and asks the contacts app to recognise it
 * through a FileProvider URI. The dialog is held in one field, and showDialog and dismissDialog
 * keep at most one instance. onResume closes the dialog when the user comes back from the
 * recogniser. setupDialogWindow styles the dialog window after it is shown.
 */
package com.oplus.scanner.ui.card

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope

import com.oplus.anim.EffectiveAnimationView
import com.oplus.scanner.common.core.mainpage.MainPageFragment
import com.oplus.scanner.common.utils.AppLog
import com.oplus.scanner.common.utils.ImageUtils

import dialog.DialogBuilder
import camera.CameraStateManager

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 描述：业务名片页
 */
class CardMainPageFragment : MainPageFragment() {

    private var dialog: AlertDialog? = null
    override fun loadContent() {
        CameraStateManager.setCurrentTab(0x100)
    }

    override fun getHintResId(): Int {
        return com.oplus.scanner.R.string.card_hint
    }

    override fun onImageCaptured(bitmap: Bitmap?, takePhoto: Boolean, locationUri: Uri?) {
        // show progress, save the photo, then hand it to the contacts card recognizer
        lifecycleScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.Main) {
                showDialog()
            }
            activity?.apply {
                // The leading slash is treated as a child path, so the file lands at card.jpg
                // directly inside filesDir.
                val image = File(filesDir, "/card.jpg")
                ImageUtils.saveBitmap(bitmap, image)
                withContext(Dispatchers.Main) {
                    startBusinessCardActivity(this@apply, image.path)
                }
                super.onImageCaptured(bitmap, takePhoto, locationUri)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        dismissDialog()
    }


    private fun startBusinessCardActivity(activity: Activity, fileUri: String?) {
        try {
            val finalUri = getFileProviderUriByPath(activity, fileUri, CONTACT_PACKAGE)
            // Falls back to the plain file path when no content URI could be made.
            val realUri = finalUri?.toString() ?: fileUri
            val intent = Intent(BUSINESS_CARD_ACTION).apply {
                val scannerPkgName: String? = CONTACT_PACKAGE
                setPackage(scannerPkgName)
                putExtra(PICTURE_PATH_EXTRA, realUri)
            }
            // Uses request code 3; the progress dialog is closed in onResume rather than on a
            // result.
            activity.startActivityForResult(intent, 3)
        } catch (e: Exception) {
            AppLog.logDebug(TAG, "startBusinessCardActivity e:$e")
            // No contacts recogniser took the picture: nothing comes back to close the progress.
            dismissDialog()
        }
    }

    private fun getFileProviderUriByPath(
        activity: Activity?,
        fileUri: String?,
        targetPackage: String?,
    ): Uri? {
        // Returns null for an empty path or package, a missing activity or a missing file, and the
        // catch below also returns null for any FileProvider exception, such as a file outside its
        // configured paths.
        if (TextUtils.isEmpty(fileUri) || TextUtils.isEmpty(targetPackage) || activity == null) {
            return null
        }
        val file = File(fileUri)
        if (!file.exists()) {
            return null
        }
        return try {
            val uri = FileProvider.getUriForFile(
                activity,
                "com.coloros.ocrscanner.image", file
            )?.apply {
                // Gives the target package read access to this URI, so it can open the image
                // without reaching app-private storage.
                activity.grantUriPermission(
                    targetPackage,
                    this,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                )
            }
            uri
        } catch (e: Exception) {
            AppLog.logError(TAG, "getFileProviderUriByPath error=$e")
            null
        }
    }

    private fun showDialog() {
        val context = activity ?: return
        // Closes any earlier dialog first, so the field never loses track of one still on screen.
        dismissDialog()
        dialog = DialogBuilder(context, com.oplus.scanner.R.style.transparent_progress_dialog_theme)
            .setView(CardResources.progressLayout).show().apply {
            // Touches outside the dialog are ignored, and so is every key through onDialogKey,
            // including Back, so only dismissDialog closes it.
            this?.setCanceledOnTouchOutside(false)
            this?.setOnKeyListener(DialogInterface.OnKeyListener { dialog: DialogInterface, keyCode: Int, event: KeyEvent ->
                onDialogKey(
                    dialog,
                    keyCode,
                    event
                )
            })
        }
        dialog?.let {
            setupDialogWindow(it)
        }
    }

    private fun dismissDialog() {
        // Does nothing when no dialog exists, and clears the field either way.
        dialog?.takeIf { it.isShowing }?.dismiss()
        dialog = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val container = view.findViewById<ViewGroup>(com.oplus.scanner.R.id.rootView)
        // Inflates the card layout into rootView only if the fragment's view has that container.
        container?.let {
            LayoutInflater.from(view.context)
                .inflate(CardResources.resId, it)
        }
    }

    override fun getSpanCount(): Int {
        return com.oplus.scanner.R.string.card_title
    }

    private fun setupDialogWindow(dialog: AlertDialog?) {
        val window = dialog?.window ?: return
        val decorView = window.decorView ?: return
        val animationView =
            decorView.findViewById<EffectiveAnimationView>(com.oplus.scanner.R.id.lav_progress)
        val textView = decorView.findViewById<TextView>(com.oplus.scanner.R.id.progress_msg) ?: return
        textView.apply {
            gravity = Gravity.CENTER_HORIZONTAL
            val textDimenParams: LinearLayout.LayoutParams =
                this.layoutParams as LinearLayout.LayoutParams
            textDimenParams.gravity = Gravity.CENTER_HORIZONTAL
            this.layoutParams = textDimenParams
        }
        textView.text = getString(com.oplus.scanner.R.string.card_progress_message)
        // Hides the status and navigation bars so the progress dialog covers the full screen.
        decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        decorView.viewTreeObserver?.addOnWindowAttachListener(object :
            ViewTreeObserver.OnWindowAttachListener {
            override fun onWindowAttached() {

                animationView?.r()
            }

            override fun onWindowDetached() {

                animationView?.q()
            }
        })
    }

    companion object {
        private const val BUSINESS_CARD_ACTION = "oppo.intent.action.RECOGNIZE_NAME_CARD"
        private const val PICTURE_PATH_EXTRA = "picture_path"
        private const val CONTACT_PACKAGE = "com.android.contacts"
        private const val TAG = "CardMainPageFragment"

        private fun onDialogKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
            // consume every key so the progress dialog cannot be dismissed
            return true
        }
    }
}
