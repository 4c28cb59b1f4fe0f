/*
 * Mutable holder for one translation: the source and translated image and text, plus the language
 * pair. Every field starts null, and the setters store values as given, with no checks.
 */
package com.oplus.scanner.ui.translate;

import android.graphics.Bitmap;

import com.oplus.scanner.unit.translate.engine.language.Language;

public final class TranslateData {
    /**
     * Bitmaps are held by reference, and nothing in this class recycles them.
     */
    private Bitmap srcBitmap;
    private String srcString;
    private Bitmap translateBitmap;
    private String translateString;
    private Language fromLanguage;
    private Language toLanguage;

    public final Language getFromLanguage() {
        return this.fromLanguage;
    }

    public final Bitmap getSrcBitmap() {
        return this.srcBitmap;
    }

    public final String getSrcString() {
        return this.srcString;
    }

    public final Language getToLanguage() {
        return this.toLanguage;
    }

    public final Bitmap getTranslateBitmap() {
        return this.translateBitmap;
    }

    public final String getTranslateString() {
        return this.translateString;
    }

    public final void setFromLanguage(Language value) {
        this.fromLanguage = value;
    }

    public final void setSrcBitmap(Bitmap value) {
        this.srcBitmap = value;
    }

    public final void setSrcString(String value) {
        this.srcString = value;
    }

    public final void setToLanguage(Language value) {
        this.toLanguage = value;
    }

    public final void setTranslateBitmap(Bitmap value) {
        this.translateBitmap = value;
    }

    public final void setTranslateString(String value) {
        this.translateString = value;
    }

    /**
     * Lists all six fields through string concatenation, so any field still unset prints as null.
     */
    @Override
    public String toString() {
        return "TranslateData(srcBitmap=" + this.srcBitmap + ", srcString=" + this.srcString + ", translateBitmap=" + this.translateBitmap + ", translateString=" + this.translateString + ", fromLanguage=" + this.fromLanguage + ", toLanguage=" + this.toLanguage + ")";
    }
}
