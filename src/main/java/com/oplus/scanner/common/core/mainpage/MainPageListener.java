package com.oplus.scanner.common.core.mainpage;

import android.graphics.Bitmap;
import android.net.Uri;

import java.util.List;

/**
 * The main page asks its host for layout and state through these methods, and reports refreshes
 * and captured images.
 */
public interface MainPageListener {

    int getSpanCount();

    boolean isLoading();

    boolean isEditMode();

    int getPageCount();

    void clearSelection();

    void showUris(List<? extends Uri> uris);

    void onRefresh();

    void onImageCaptured(Bitmap bitmap, boolean isCroped, Uri imageUri);

    /** True when the page consumed the back press; the host then stops there. */
    default boolean onBackPressed() {
        return false;
    }
}
