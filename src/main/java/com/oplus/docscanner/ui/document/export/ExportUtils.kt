/*
 * Holds static helpers for export screens. One flips an image horizontally under right-to-left
 * layout; the other wraps one or more content URIs in a send intent and opens the system chooser
 * with it. The object keeps no state beyond its log tag.
 */
package com.oplus.docscanner.ui.document.export

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.RemoteException
import android.view.View
import android.widget.ImageView
import docscanner.R
import app.log.DocScannerLog

object ExportUtils {
    @JvmStatic
    fun mirrorForRtl(context: Context?, imageView: ImageView?) {
        // A null context or image makes this a no-op; it only ever sets scaleX to -1 and never
        // resets it to 1.
        if (context != null && imageView != null) {
            if (context.resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                imageView.scaleX = -1F
            }
        }
    }

    /**
     * 打开系统分享界面
     *
     * @param context   用于启动分享界面的 context
     * @param uri       需要分享的文件列表
     * @param mimeType  文件类型
     */
    @JvmStatic
    fun shareFiles(context: Context, uri: ArrayList<Uri>, mimeType: String?) {
        val intent = Intent()
        // The read grant lets the app picked in the chooser open the shared content URIs.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // Exactly one URI uses ACTION_SEND with a single stream extra. Any other size, including
        // an empty list, goes to ACTION_SEND_MULTIPLE with the whole list.
        if (uri.size == 1) {
            intent.setAction(Intent.ACTION_SEND)
            intent.putExtra(Intent.EXTRA_STREAM, uri[0])
        } else {
            intent.setAction(Intent.ACTION_SEND_MULTIPLE)
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uri)
        }
        // The MIME type is set as given, even when it is null.
        intent.type = mimeType
        try {
            val chooserIntent = Intent.createChooser(intent, context.getText(R.string.export_share))
            // NEW_TASK is needed when the context is not an Activity, such as an application
            // context.
            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            chooserIntent.addFlags(0x00008000)
            context.startActivity(chooserIntent)
            DocScannerLog.debug(TAG, "share startActivity")
        } catch (e: ActivityNotFoundException) {
            DocScannerLog.errorWithCause(TAG, "share exception", e)
        } catch (e: RemoteException) {
            DocScannerLog.errorWithCause(TAG, "share exception", e)
        }
    }

    private const val TAG = "ExportUtils"
}
