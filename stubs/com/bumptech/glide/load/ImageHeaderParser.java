// Stand-in for Glide's ImageHeaderParser (Glide isn't served here): reads an image's type and EXIF orientation
// from the head of its data; -1 / UNKNOWN when it can't tell.
package com.bumptech.glide.load;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import notificationHelper.ByteArrayPool;

public interface ImageHeaderParser {
    enum ImageType {
        GIF, JPEG, PNG_A, PNG, WEBP_A, WEBP, UNKNOWN
    }

    ImageType getType(InputStream is) throws IOException;

    ImageType getType(ByteBuffer byteBuffer) throws IOException;

    int getOrientation(InputStream is, ByteArrayPool byteArrayPool) throws IOException;

    int getOrientation(ByteBuffer byteBuffer, ByteArrayPool byteArrayPool) throws IOException;
}
