package com.oplus.docscanner.common.utils;

/**
 * Resource ids under the names that this package's callers use; each names a resource of the app's res/.
 */
public final class ResIds {
    public static final class IntegerResIds {
        public static final int layout_columns = com.coloros.ocrscanner.R.integer.layout_columns;
    }

    public static final class StringResources {
        public static final int name_invalid_characters = com.coloros.ocrscanner.R.string.name_invalid_characters;
        public static final int name_invalid = com.coloros.ocrscanner.R.string.name_invalid;
        public static final int name_already_exists = com.coloros.ocrscanner.R.string.name_already_exists;
        public static final int name_too_long = com.coloros.ocrscanner.R.string.name_too_long;
    }
}
