/*
 * Top-level functions, exposed to Java as ScreenUtils, that pick a layout mode.
 */
@file:JvmName("ScreenUtils")

package com.oplus.docscanner.common.utils

import android.content.Context
import android.view.View
import layoutmode.LayoutModeDef
import previewlayout.PreviewLayoutModeDef

/**
 * Edit mode wins only when there is no image view; large screens with a view get PREVIEW_TABLET,
 * and small screens always get NORMAL.
 */
fun getLayoutMode(context: Context, isEdit: Boolean = false, imageView: View? = null): Int {
    return if (isEdit && imageView == null) {
        LayoutModeDef.EDIT
    } else {
        if (isLargeScreen(context)) {
            if (imageView != null) {
                PreviewLayoutModeDef.PREVIEW_TABLET
            } else {
                LayoutModeDef.NORMAL_TABLET
            }
        } else {
            LayoutModeDef.NORMAL
        }
    }
}

fun isLargeScreen(context: Context): Boolean {
    return context.resources.configuration.smallestScreenWidthDp >= 480
}
