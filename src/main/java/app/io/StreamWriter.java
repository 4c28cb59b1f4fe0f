/*
 * Declares writing a byte-array range to an output stream, returning an int.
 */
package app.io;

import java.io.IOException;
import java.io.OutputStream;

public interface StreamWriter {
    int writeBytes(byte[] buffer, int offset, int length, OutputStream outputStream) throws IOException;
}
