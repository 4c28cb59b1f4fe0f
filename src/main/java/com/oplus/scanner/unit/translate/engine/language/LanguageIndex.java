/*
 * Holds one process-wide language index in a static field, starting at zero.
 */
package com.oplus.scanner.unit.translate.engine.language;

public final class LanguageIndex {

    private static int index = 0;

    public static final int getIndex() {
        return index;
    }

    public static final void setIndex(int newIndex) {
        index = newIndex;
    }
}
