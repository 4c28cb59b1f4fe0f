package com.oplus.scanner.common.core.cache;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/** The charset of the disk cache's journal lines, which LineReader reads. */
final class LayoutRes {
    static final Charset CHARSET = StandardCharsets.US_ASCII;

    private LayoutRes() {
    }
}
