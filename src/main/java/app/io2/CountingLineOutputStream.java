package app.io2;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Output stream filter that counts the bytes written and tracks whether the
 * output was just ended with a line break by {@link #endLineIfNeeded()}.
 */
public class CountingLineOutputStream extends FilterOutputStream {

    /**
     * Line Feed character.
     */
    public static final byte[] lineFeed = new byte[]{0x0A};
    /**
     * Carriage Return and Line feed character.
     */
    public static final byte[] crlf = new byte[]{0x0D, 0x0A};
    /**
     * Line ending written by {@link #endLineIfNeeded()}.
     */
    public static final byte[] newline = new byte[]{0x0A};
    /**
     * Number of bytes written through this stream.
     */
    private long bytesWritten = 0;

    /**
     * Whether the output is at the start of a line; cleared by every write.
     */
    private boolean atLineStart = false;

    /**
     * Creates a new filter writing to the given stream.
     *
     * @param out the underlying output stream
     */
    public CountingLineOutputStream(OutputStream out) {
        super(out);
    }

    /**
     * Returns the number of bytes written so far.
     *
     * @return the number of bytes written
     */
    public long getBytesWritten() {
        return bytesWritten;
    }

    /**
     * Returns whether the output is at the start of a line.
     *
     * @return true if a line ending was written and nothing followed it; false initially
     */
    public boolean isAtLineStart() {
        return atLineStart;
    }

    /**
     * Sets the line start state.
     *
     * @param atLineStart true when the current position is at the start of a new line
     */
    public void setAtLineStart(boolean atLineStart) {
        this.atLineStart = atLineStart;
    }

    @Override
    public void write(int b) throws IOException {
        setAtLineStart(false);
        out.write(b);
        bytesWritten += 1;
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        // Writes the range straight to out. The inherited version calls write(int) once per byte,
        // which would count every byte twice.
        setAtLineStart(false);
        out.write(b, off, len);
        // Counted only after the write succeeds; if it throws, the flag is cleared but the count
        // is unchanged.
        bytesWritten += len;
    }

    /**
     * Writes a carriage return and line feed pair.
     *
     * @throws IOException if the underlying stream fails
     */
    public void writeCrlf() throws IOException {
        // Goes through write(byte[], int, int), so the two bytes are counted and the flag is
        // cleared. A later endLineIfNeeded still appends a line feed.
        write(crlf);
    }

    /**
     * Writes a line feed unless the output is already at the start of a line.
     *
     * @throws IOException if the underlying stream fails
     */
    public void endLineIfNeeded() throws IOException {
        // The flag starts false, so on a fresh stream the first call writes a line feed.
        if (!isAtLineStart()) {
            write(newline);
            // Set after the write, because every write clears it.
            setAtLineStart(true);
        }
    }
}
