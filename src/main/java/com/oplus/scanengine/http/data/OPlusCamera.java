/*
 * Holds the app id and secret key that AccessSecretHelper returns when the function type is
 * OPlusCamera.
 */
package com.oplus.scanengine.http.data;

/**
 * OPlusCamera
 * 安全通信密钥信息。
 */
public final class OPlusCamera {
    /**
     * 接入方的密钥
     */
    public static final String APP_ID="YOUR_OPLUS_CAMERA_APP_ID";
    public static final String SECRET_KEY="YOUR_OPLUS_CAMERA_SECRET_KEY";

    public static final OPlusCamera INSTANCE=new OPlusCamera();

    private OPlusCamera(){

    }
}
