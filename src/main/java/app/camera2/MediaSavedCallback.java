/*
 * Callback receiving a captured bitmap together with the Uri where it was saved.
 */
package app.camera2;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * 媒体保存回调
 */
public interface MediaSavedCallback {
    void onCaptured(Bitmap bm, Uri uri);
}
