/*
 * Converts camera YUV frames into ARGB bitmaps through RenderScript and rotates or scales bitmaps
 * with a Matrix. yuvToRotatedBitmap chains the two steps: yuvToBitmap decodes the frame, then
 * rotate turns it 90 degrees by calling rotateAndScale with a scale of 1.
 */
package com.oplus.docscanner.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.renderscript.Type;

@SuppressWarnings("unused")
public class BitmapUtils3 {

    // 图片旋转
    public static Bitmap rotate(Bitmap b, int degrees) {
        return rotateAndScale(b, degrees, 1.0f);
    }

    // 旋转并缩放图片
    public static Bitmap rotateAndScale(Bitmap b, int degrees, float scale) {
        // Null, recycled or unrotated input comes back as the same object, so with degrees 0 a
        // scale other than 1 is not applied either.
        if (b == null || b.isRecycled() || degrees == 0) {
            return b;
        }

        Matrix m = new Matrix();
        // Scale is applied before rotation. The input bitmap is not recycled here, so the caller
        // still owns it alongside the result.
        m.postScale(scale, scale);
        m.postRotate(degrees);

        int width = b.getWidth();
        int height = b.getHeight();

        if (width > 0 && height > 0) {
            return Bitmap.createBitmap(b, 0, 0, width, height, m, false);
        }
        return b;
    }

    public static Bitmap yuvToRotatedBitmap(Context context, byte[] data, int width, int height) {
        Bitmap bitmap = yuvToBitmap(context, data, width, height);
        // A positive Matrix angle turns the image clockwise, so a 640x480 frame comes out as
        // 480x640.
        return rotate(bitmap, 90);
    }

    public static Bitmap yuvToBitmap(Context context, byte[] data, int width, int height) {
        RenderScript rsContext = RenderScript.create(context);
        // With null data this blank width by height bitmap is returned without any conversion.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        ScriptIntrinsicYuvToRGB script;
        Allocation aIn, aOut;
        if (rsContext != null && data != null) {
            script = ScriptIntrinsicYuvToRGB.create(rsContext, Element.U8_4(rsContext));
            // The input is a flat byte buffer holding the whole frame. The YUV intrinsic reads it
            // as NV21, so a 640x480 frame needs 460800 bytes.
            aIn = Allocation.createTyped(rsContext, new Type.Builder(rsContext, Element.U8(rsContext)).setX(data.length).create(), Allocation.USAGE_SCRIPT);
            aOut = Allocation.createTyped(rsContext, new Type.Builder(rsContext, Element.RGBA_8888(rsContext)).setX(width).setY(height).create(), Allocation.USAGE_SCRIPT);

            aIn.copyFrom(data);

            script.setInput(aIn);
            script.forEach(aOut);
            aOut.copyTo(bitmap);

            aIn.destroy();
            aOut.destroy();
        }

        if (rsContext != null) {
            rsContext.destroy();
        }

        return bitmap;
    }
}
