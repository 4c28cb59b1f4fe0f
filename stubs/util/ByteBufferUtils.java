// Stand-in for Glide's ByteBuffer helper (Glide isn't served here): hands a buffer that a header parser has read
// back at its start, for the next reader.
package util;

import java.nio.ByteBuffer;

public final class ByteBufferUtils {
    private ByteBufferUtils() {
    }

    public static void release(ByteBuffer buffer) {
        buffer.position(0);
    }
}
