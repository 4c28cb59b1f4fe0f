/*
 * Holds the app id and secret key AccessSecretHelper returns for the OcrScanner function type.
 */
package com.oplus.scanengine.http.data;

public final class OcrScanner {
    /**
     * 接入方的密钥
     */
    public static final String APP_ID="YOUR_OCR_SCANNER_APP_ID";
    public static final String SECRET_KEY="YOUR_OCR_SCANNER_SECRET_KEY";

    public static final OcrScanner INSTANCE=new OcrScanner();

    private OcrScanner(){

    }

}
