package com.oplus.scanner.screentrans.net;

/**
 * The screen-translation server's answer to one image: a result code ("200" is success), its
 * message and the translated image data.
 */
public class ScreenImageTransResult {

    private String code;

    private String msg;

    private ImageTranslateResult data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public ImageTranslateResult getData() {
        return data;
    }

    public void setData(ImageTranslateResult data) {
        this.data = data;
    }
}
