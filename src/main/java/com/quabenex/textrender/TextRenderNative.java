/*
 * Loads textrender_jni at class load and declares one package-visible native background-cleaning
 * call.
 */
package com.quabenex.textrender;

class TextRenderNative {

    static {
        System.loadLibrary("textrender_jni");
    }

    protected native static void cleanBackground(long input, int inputwidth, int inputheight, int result[], int isClean[]);
}
