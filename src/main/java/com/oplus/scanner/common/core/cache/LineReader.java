/*
 * Reads text lines from a byte stream through a fixed-size buffer, and accepts only the charset
 * equal to LayoutRes.CHARSET. readLine first looks for a newline among the buffered bytes. If none
 * is there, it copies what remains into a growable stream and refills until a newline arrives,
 * dropping one trailing carriage return either way. Reading and closing both lock the wrapped
 * stream, and close drops the buffer so later reads fail.
 */
package com.oplus.scanner.common.core.cache;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

class LineReader implements Closeable {

    private final InputStream inputStream;
    private final Charset charset;
    private byte[] buf;
    private int pos;
    private int end;

    public LineReader(InputStream inputStream, Charset charset) {
        this(inputStream, 8192, charset);
    }

    public LineReader(InputStream inputStream, int capacity, Charset charset) {
        if (inputStream == null || charset == null) {
            // Throwing null raises a NullPointerException, so a null stream or charset fails here.
            throw null;
        }
        if (capacity < 0) {
            throw new IllegalArgumentException("capacity <= 0");
        }
        if (!charset.equals(LayoutRes.CHARSET)) {
            throw new IllegalArgumentException("Unsupported encoding");
        }

        this.inputStream = inputStream;
        this.charset = charset;
        this.buf = new byte[capacity];
    }

    /**
     * Refills the whole buffer from index 0. End of stream comes out as an EOFException rather
     * than a return value, and readLine passes it on to its caller.
     */
    private void fill() throws IOException {
        int result = inputStream.read(buf, 0, buf.length);
        if (result == -1) {
            throw new EOFException();
        }
        pos = 0;
        end = result;
    }

    public String readLine() throws IOException {
        synchronized (inputStream) {

            if (buf == null) {
                throw new IOException("LineReader is closed");
            }
            if (pos >= end) {
                fill();
            }
            for (int i = pos; i != end; ++i) {
                if (buf[i] != '\n') {
                    continue;
                }
                // The i != pos check keeps the carriage-return test inside the current line; e.g.
                // buffer "ab\r\ncd" with pos 0 finds '\n' at 3, sees '\r' at 2, returns "ab" and
                // leaves pos at 4.
                int lineEnd = (i != pos && buf[i - 1] == '\r') ? i - 1 : i;
                String res = new String(buf, pos, lineEnd - pos, charset.name());
                pos = i + 1;
                return res;
            }

            ByteArrayOutputStream out = new ByteArrayOutputStream(end - pos + 80) {
                @Override
                public String toString() {
                    int length = count;
                    if (count > 0 && buf[count - 1] == '\r') {
                        length--;
                    }
                    try {
                        return new String(buf, 0, length, charset.name());
                    } catch (UnsupportedEncodingException e) {
                        throw new AssertionError(e);
                    }
                }
            };
            for (; ; ) {
                out.write(buf, pos, end - pos);
                // Mark unterminated line in case fill throws EOFException or IOException.
                end = -1;
                fill();
                for (int i = pos; i != end; ++i) {
                    if (buf[i] == '\n') {
                        // No carriage-return check is needed here because toString strips it from
                        // the accumulated bytes.
                        if (i != pos) {
                            out.write(buf, pos, i - pos);
                        }
                        pos = i + 1;
                        return out.toString();
                    }
                }
            }

        }
    }

    @Override
    public void close() throws IOException {
        synchronized (inputStream) {
            if (buf != null) {
                buf = null;
                inputStream.close();
            }
        }
    }
}
