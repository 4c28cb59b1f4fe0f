// Stand-in for Glide's ByteBuffer helper (Glide isn't served here): hands a buffer that a header parser has read
// back at its start, for the next reader.
package com.bumptech.glide.util;

import java.nio.ByteBuffer;

public final class ByteBufferUtil {
    private ByteBufferUtil() {
    }

    public static void rewind(ByteBuffer buffer) {
        buffer.position(0);
    }
}
