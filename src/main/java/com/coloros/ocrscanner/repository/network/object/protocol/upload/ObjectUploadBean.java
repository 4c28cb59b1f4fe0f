/*
 * Carries one object recognition upload as public strings. These hold the request ids, the
 * on-device model and category, the original and cropped image data with their names, MD5 values
 * and quality, the on-device detection boxes as a JSON string, and the crop coordinates. The
 * nested ObjectResultInfo pairs an intention with its scan result and a shopping result.
 */
package com.coloros.ocrscanner.repository.network.object.protocol.upload;

/**
 * 上传云端物体识别的JavaBean
 */
public class ObjectUploadBean {
    public String request_id;              // 流水号
    public String signed_request_id;       // 加密后的流水号
    public String model;                   // 端侧返回的model名称
    public String category;                // 端侧算法返回的分类编号
    public String origin_name;             // 原始图片名称
    public String origin_data;             // 原始图片数据
    public String origin_md5;              // 原始图片数据的MD5值
    public String clip_name;               // 裁剪图片名称
    public String clip_data;               // 裁剪后的图片数据
    public String clip_md5;                // 裁剪后的图片数据的MD5值
    public String result;                  // 端侧物体识别框，JSON格式的字符串
    public String clip_coord;              // 裁剪区域坐标
    public String origin_quality;          // 原始图片质量
    public String clip_quality;            // 裁剪图片质量

    /**
     * Prints every field, including the full origin_data and clip_data strings, so the output
     * grows with the image data.
     */
    @Override
    public String toString() {
        return "ObjectUploadBean{" +
            "request_id='" + request_id + '\'' +
            ", signed_request_id='" + signed_request_id + '\'' +
            ", model='" + model + '\'' +
            ", category='" + category + '\'' +
            ", origin_name='" + origin_name + '\'' +
            ", origin_data='" + origin_data + '\'' +
            ", origin_md5='" + origin_md5 + '\'' +
            ", clip_name='" + clip_name + '\'' +
            ", clip_data='" + clip_data + '\'' +
            ", clip_md5='" + clip_md5 + '\'' +
            ", result='" + result + '\'' +
            ", clip_coord='" + clip_coord + '\'' +
            ", origin_quality='" + origin_quality + '\'' +
            ", clip_quality='" + clip_quality + '\'' +
            '}';
    }

    /**
     * Plain holder for result strings; its toString quotes each value and prints null as null.
     */
    public static class ObjectResultInfo {
        public String intention;
        public String baiduScanResult;
        public String shoppingResult;

        /**
         * Sets only intention and the scan result; shoppingResult stays null until it is assigned
         * directly.
         */
        public ObjectResultInfo(String intention, String baiduScanResult) {
            this.intention = intention;
            this.baiduScanResult = baiduScanResult;
        }

        @Override
        public String toString() {
            return "ObjectResultInfo{" +
                "intention='" + intention + '\'' +
                ", baiduScanResult='" + baiduScanResult + '\'' +
                ", shoppingResult='" + shoppingResult + '\'' +
                '}';
        }
    }
}
