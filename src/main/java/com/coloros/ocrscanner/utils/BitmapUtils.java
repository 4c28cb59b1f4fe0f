package com.coloros.ocrscanner.utils;

import android.graphics.Bitmap;

import com.coloros.ocrscanner.repository.network.object.protocol.upload.UploadBitmapData;

import java.io.ByteArrayOutputStream;

import bitmap.BitmapCompressor;
import kotlin.Pair;

/** Picture helpers of the older screens. */
public final class BitmapUtils {
    private static final int MAX_SIDE = 1080;
    private static final int MAX_BYTES = 300 * 1024;

    private BitmapUtils() {
    }

    /**
     * The picture as JPEG for an upload: scaled down to at most 1080 pixels a side, its quality
     * lowered from 90 in steps of 10 (not under 30) until it fits 300 KB; null when it can't be scaled or encoded.
     */
    public static UploadBitmapData compressForUpload(Bitmap bitmap) {
        Pair<Float, Bitmap> sized = BitmapCompressor.compressBitmap(bitmap, MAX_SIDE);
        Bitmap scaled = sized.getSecond();
        if (scaled == null) {
            return null;
        }
        UploadBitmapData result = new UploadBitmapData();
        result.scale = sized.getFirst();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (result.quality = 90; ; result.quality -= 10) {
            out.reset();
            if (!scaled.compress(Bitmap.CompressFormat.JPEG, result.quality, out)) {
                return null;
            }
            if (out.size() <= MAX_BYTES || result.quality <= 30) {
                break;
            }
        }
        result.data = out.toByteArray();
        return result;
    }
}
