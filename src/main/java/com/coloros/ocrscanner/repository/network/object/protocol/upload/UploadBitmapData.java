package com.coloros.ocrscanner.repository.network.object.protocol.upload;

/**
 * 上传服务器的Bitmap数据
 */
public class UploadBitmapData {
    /**
     * 数据
     */
    public byte[] data;
    /**
     * 缩放比例
     */
    public float scale;
    /**
     * 图片质量
     */
    public int quality;
}
