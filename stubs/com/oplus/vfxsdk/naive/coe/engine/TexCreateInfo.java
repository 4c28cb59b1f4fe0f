// Stand-in for the effects engine's TexCreateInfo: how to make a texture from a bitmap.
package com.oplus.vfxsdk.naive.coe.engine;

import android.graphics.Bitmap;

public class TexCreateInfo {
    public enum WrapMode { CLAMP, REPEAT, MIRROR }

    public enum FilterMode { NEAREST, LINEAR }

    private Bitmap bitmap;
    private boolean flipY;
    private WrapMode wrapMode = WrapMode.CLAMP;
    private FilterMode filterMode = FilterMode.LINEAR;

    public TexCreateInfo() {
    }

    public TexCreateInfo(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public boolean getFlipY() {
        return flipY;
    }

    public void setFlipY(boolean flipY) {
        this.flipY = flipY;
    }

    public WrapMode getWrapMode() {
        return wrapMode;
    }

    public void setWrapMode(WrapMode wrapMode) {
        this.wrapMode = wrapMode;
    }

    public FilterMode getFilterMode() {
        return filterMode;
    }

    public void setFilterMode(FilterMode filterMode) {
        this.filterMode = filterMode;
    }
}
