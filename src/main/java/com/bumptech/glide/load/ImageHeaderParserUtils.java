/*
 * Asks a list of image header parsers, in list order, for an image's orientation or its format,
 * reading from a file descriptor, a stream or a ByteBuffer. Each public method wraps its source in
 * a small parser callback, and tryParsersForInt or tryParsersForType runs that callback once per
 * parser. The loop stops at the first answer that is not -1 or UNKNOWN. After every attempt the
 * callback returns the source to its start, so the next parser reads the same bytes.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;
import com.bumptech.glide.util.ByteBufferUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

public final class ImageHeaderParserUtils {

    /**
     * -1 means no answer, so an empty list, or every parser answering -1, returns -1. An
     * IOException from any parser ends the loop and propagates.
     */
    private static <T> int tryParsersForInt(List<ImageHeaderParser> imageHeaderParsers, T data, IntParser<T> parser) throws IOException {
        int imageHeaderParserCount = imageHeaderParsers.size();

        for (int i = 0; i < imageHeaderParserCount; ++i) {
            ImageHeaderParser currentParser = imageHeaderParsers.get(i);
            int result = parser.parse(currentParser, data);
            if (result != -1) {
                return result;
            }
        }

        return -1;
    }

    /**
     * Follows the same rule as tryParsersForInt, with UNKNOWN as the no-answer value.
     */
    private static ImageHeaderParser.ImageType tryParsersForType(List<ImageHeaderParser> imageHeaderParsers, ImageTypeParser parser) throws IOException {
        int imageHeaderParserCount = imageHeaderParsers.size();

        for (int i = 0; i < imageHeaderParserCount; ++i) {
            ImageHeaderParser.ImageType type = parser.parse(imageHeaderParsers.get(i));
            if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                return type;
            }
        }

        return ImageHeaderParser.ImageType.UNKNOWN;
    }

    /**
     * Each parser gets a fresh stream over the descriptor, rewound first, with buffers taken from
     * byteArrayPool.
     */
    public static int getOrientationFromFd(List<ImageHeaderParser> imageHeaderParsers, ParcelFileDescriptorRewinder rewinder, ArrayPool byteArrayPool) throws IOException {
        return tryParsersForInt(imageHeaderParsers, rewinder, new IntParser<ParcelFileDescriptorRewinder>() {
            @Override
            public int parse(ImageHeaderParser parser, ParcelFileDescriptorRewinder data) throws IOException {
                RecyclableBufferedInputStream is = null;

                try {
                    is = new RecyclableBufferedInputStream(new FileInputStream(data.rewindAndGet().getFileDescriptor()), byteArrayPool);
                    return parser.getOrientation(is, byteArrayPool);
                } finally {
                    // is stays null if building the stream threw, so there is nothing to call
                    // release() on.
                    if (is != null) {
                        is.release();
                    }

                    // Rewinding again leaves the descriptor at its start for the next parser and
                    // for the caller, even when the parser threw.
                    data.rewindAndGet();
                }
            }
        });
    }

    /**
     * A null stream gives -1 without asking any parser.
     */
    public static int getOrientationFromStream(List<ImageHeaderParser> imageHeaderParsers, InputStream is, ArrayPool byteArrayPool) throws IOException {
        if (is == null) {
            return -1;
        } else {
            InputStream bufferedStream = is;
            // Streams without mark support are wrapped so that reset() can return to the start.
            if (!is.markSupported()) {
                bufferedStream = new RecyclableBufferedInputStream(is, byteArrayPool);
            }

            // mark the start so every parser can rewind to it
            bufferedStream.mark(5242880);
            return tryParsersForInt(imageHeaderParsers, bufferedStream, new IntParser<InputStream>() {
                @Override
                public int parse(ImageHeaderParser parser, InputStream data) throws IOException {
                    try {
                        return parser.getOrientation(data, byteArrayPool);
                    } finally {
                        // reset() runs in finally, so even a parser that failed leaves the stream
                        // at the mark.
                        data.reset();
                    }
                }
            });
        }
    }

    public static int getOrientationFromBuffer(List<ImageHeaderParser> imageHeaderParsers, final ByteBuffer buffer, final ArrayPool byteArrayPool) throws IOException {
        // The callback captures the buffer itself, so the data argument is just null; a null
        // buffer gives -1.
        return buffer == null ? -1 : tryParsersForInt(imageHeaderParsers, null, new IntParser<Object>() {
            @Override
            public int parse(ImageHeaderParser parser, Object data) throws IOException {
                try {
                    return parser.getOrientation(buffer, byteArrayPool);
                } finally {
                    // The rewind runs after each parser attempt, whether it returned or threw.
                    ByteBufferUtil.rewind(buffer);
                }
            }
        });
    }

    /**
     * Uses the same fresh per-parser stream and rewind as getOrientationFromFd, but asks for the
     * type.
     */
    public static ImageHeaderParser.ImageType getImageTypeFromFd(List<ImageHeaderParser> imageHeaderParsers, ParcelFileDescriptorRewinder rewinder, ArrayPool byteArrayPool) throws IOException {
        return tryParsersForType(imageHeaderParsers, new ImageTypeParser() {
            @Override
            public ImageHeaderParser.ImageType parse(ImageHeaderParser parser) throws IOException {
                RecyclableBufferedInputStream is = null;

                try {
                    is = new RecyclableBufferedInputStream(new FileInputStream(rewinder.rewindAndGet().getFileDescriptor()), byteArrayPool);
                    return parser.getType(is);
                } finally {
                    if (is != null) {
                        is.release();
                    }

                    rewinder.rewindAndGet();
                }
            }
        });
    }

    /**
     * A null stream gives UNKNOWN without asking any parser.
     */
    public static ImageHeaderParser.ImageType getImageTypeFromStream(List<ImageHeaderParser> imageHeaderParsers, InputStream is, ArrayPool byteArrayPool) throws IOException {
        if (is == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        } else {
            InputStream bufferedStream = is;
            if (!is.markSupported()) {
                bufferedStream = new RecyclableBufferedInputStream(is, byteArrayPool);
            }

            // mark the start so every parser can rewind to it
            bufferedStream.mark(5242880);
            // bufferedStream is reassigned above, so the anonymous class needs this final copy to
            // capture it.
            final InputStream markedStream = bufferedStream;
            return tryParsersForType(imageHeaderParsers, new ImageTypeParser() {
                @Override
                public ImageHeaderParser.ImageType parse(ImageHeaderParser parser) throws IOException {
                    try {
                        return parser.getType(markedStream);
                    } finally {
                        markedStream.reset();
                    }
                }
            });
        }
    }

    /**
     * A null buffer gives UNKNOWN. Otherwise each parser reads the buffer, which is rewound
     * afterwards as for orientation.
     */
    public static ImageHeaderParser.ImageType getImageTypeFromBuffer(List<ImageHeaderParser> imageHeaderParsers, final ByteBuffer buffer) throws IOException {
        return buffer == null ? ImageHeaderParser.ImageType.UNKNOWN : tryParsersForType(imageHeaderParsers, new ImageTypeParser() {
            @Override
            public ImageHeaderParser.ImageType parse(ImageHeaderParser parser) throws IOException {
                try {
                    return parser.getType(buffer);
                } finally {
                    ByteBufferUtil.rewind(buffer);
                }
            }
        });
    }

    /**
     * Type lookups capture their source, so only the parser is passed.
     */
    private interface ImageTypeParser {
        ImageHeaderParser.ImageType parse(ImageHeaderParser imageHeaderParser) throws IOException;
    }

    /**
     * Orientation lookups receive their source as o, and getOrientationFromBuffer passes null
     * there.
     */
    private interface IntParser<T> {
        int parse(ImageHeaderParser imageHeaderParser, T o) throws IOException;
    }

}
