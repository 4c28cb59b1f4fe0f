// Stand-in for the scan engine's native code detector (a neural model shipped as a native
// library, not on this host). It finds codes with the zxing library instead: each code zxing
// reads in the image gives a box around its result points, labelled 1 for QR and 0 for
// one-dimensional codes. Private code kinds (labels 2-5) are not recognised. The dark check is the
// mean luminance of the image.
package com.oplus.scanengine.detect;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class AlgorithmDetector {
    private static final int DARK_LUMINANCE = 40;
    private static final float PADDING = 0.2f;

    public boolean initCodeDetector(AssetManager assetManager) {
        return true;
    }

    public BBox[] codeDetectByBitmap(Bitmap bitmap, boolean isRotate) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        return detect(new RGBLuminanceSource(width, height, pixels), width, height);
    }

    /**
     * bytes hold an NV21 frame whose rows are height pixels long (width rows); with isRotate the
     * frame is turned so that rows are width pixels long, and the boxes are in that turned frame.
     */
    public BBox[] codeDetectByBytes(byte[] bytes, int width, int height, boolean isRotate) {
        if (isRotate) {
            byte[] rotated = new byte[width * height];
            for (int i = 0; i < width; i++) {
                for (int j = 0; j < height; j++) {
                    rotated[j * width + width - i - 1] = bytes[i * height + j];
                }
            }
            return detect(new PlanarYUVLuminanceSource(rotated, width, height, 0, 0, width, height, false), width, height);
        }
        return detect(new PlanarYUVLuminanceSource(bytes, height, width, 0, 0, height, width, false), height, width);
    }

    public boolean detectDarkValueByBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        long sum = 0;
        for (int pixel : pixels) {
            sum += (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
        }
        return pixels.length > 0 && sum / pixels.length < DARK_LUMINANCE;
    }

    public boolean detectDarkValueByBytes(byte[] bytes, int width, int height) {
        int count = Math.min(bytes.length, width * height);
        long sum = 0;
        for (int i = 0; i < count; i++) {
            sum += bytes[i] & 0xff;
        }
        return count > 0 && sum / count < DARK_LUMINANCE;
    }

    private BBox[] detect(LuminanceSource source, int width, int height) {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        Result[] results;
        try {
            results = new GenericMultipleBarcodeReader(new MultiFormatReader())
                    .decodeMultiple(new BinaryBitmap(new HybridBinarizer(source)), hints);
        } catch (NotFoundException e) {
            return new BBox[0];
        }
        List<BBox> boxes = new ArrayList<>();
        for (Result result : results) {
            ResultPoint[] points = result.getResultPoints();
            if (points == null || points.length == 0) {
                continue;
            }
            float left = Float.MAX_VALUE, top = Float.MAX_VALUE, right = -Float.MAX_VALUE, bottom = -Float.MAX_VALUE;
            for (ResultPoint point : points) {
                if (point == null) {
                    continue;
                }
                left = Math.min(left, point.getX());
                top = Math.min(top, point.getY());
                right = Math.max(right, point.getX());
                bottom = Math.max(bottom, point.getY());
            }
            boolean isQr = result.getBarcodeFormat() == BarcodeFormat.QR_CODE;
            float size = Math.max(right - left, bottom - top);
            float pad = size * PADDING + 8;
            boxes.add(new BBox(Math.max(0, left - pad), Math.max(0, top - pad),
                    Math.min(width, right + pad), Math.min(height, bottom + pad),
                    isQr || !isOneDimensional(result.getBarcodeFormat()) ? 1 : 0, 1f, 0f));
        }
        return boxes.toArray(new BBox[0]);
    }

    private static boolean isOneDimensional(BarcodeFormat format) {
        switch (format) {
            case CODABAR:
            case CODE_39:
            case CODE_93:
            case CODE_128:
            case EAN_8:
            case EAN_13:
            case ITF:
            case UPC_A:
            case UPC_E:
            case RSS_14:
            case RSS_EXPANDED:
                return true;
            default:
                return false;
        }
    }
}
