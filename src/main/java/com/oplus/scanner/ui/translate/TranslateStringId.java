/*
 * Holds one string resource id for the image-translate toggle.
 */
package com.oplus.scanner.ui.translate;

public final class TranslateStringId {

    public static int id = R.string.toggle_to_image_translate;
}
