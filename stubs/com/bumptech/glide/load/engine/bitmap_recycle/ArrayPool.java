// Stand-in for Glide's ArrayPool of byte arrays (Glide isn't served here): lends byte buffers to the stream readers and
// keeps returned ones for reuse.
package com.bumptech.glide.load.engine.bitmap_recycle;

import java.util.ArrayDeque;

public class ArrayPool {
    private final ArrayDeque<byte[]> free = new ArrayDeque<>();

    public synchronized byte[] get(int size) {
        for (byte[] bytes : free) {
            if (bytes.length >= size) {
                free.remove(bytes);
                return bytes;
            }
        }
        return new byte[size];
    }

    public synchronized void put(byte[] bytes) {
        free.push(bytes);
    }
}
