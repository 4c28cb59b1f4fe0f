/*
 * Holds the viewfinder mask color id, resolved from this package's R class.
 */
package com.oplus.scanner.ui.translate;

public final class TranslateColorIds {
    public static int id = R.color.viewfinder_mask;
}
