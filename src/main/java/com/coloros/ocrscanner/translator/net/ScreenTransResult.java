/*
 * Maps a JSON response onto public fields by the names given in JSONField: an error code, message
 * and trace id, plus a data block. The data block holds a rotation angle, timings and a list of
 * items. Each item pairs OCR text with its translated text, a coordinate box and paragraph
 * attributes.
 */
package com.coloros.ocrscanner.translator.net;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class ScreenTransResult {

    /**
     * 错误码
     */
    @JSONField(name = "errCode")
    public int errCode;

    /**
     * 错误描述
     */
    @JSONField(name = "errMsg")
    public String errMsg;

    /**
     * 请求唯一标识
     */
    @JSONField(name = "traceId")
    public String traceId;

    /**
     * 响应数据
     */
    @JSONField(name = "data")
    public Data data;

    /**
     * Keys missing from the JSON leave fields at their defaults, 0 for numbers and null for items,
     * so check items before looping.
     */
    @Keep
    public static class Data {

        /**
         * 图片旋转角度
         */
        @JSONField(name = "angle")
        public float angle;

        /**
         * ocr的识别数据
         */
        @JSONField(name = "items")
        public List<Item> items;

        /**
         * 请求开始时间
         */
        @JSONField(name = "startTime")
        public long startTime;

        /**
         * 请求结束时间
         */
        @JSONField(name = "endTime")
        public long endTime;

        /**
         * ocr耗时
         */
        @JSONField(name = "ocrCost")
        public long ocrCost;

        /**
         * 翻译耗时
         */
        @JSONField(name = "nmtCost")
        public long nmtCost;
    }

    @Keep
    public static class Item {
        /**
         * ocr识别数据
         */
        @JSONField(name = "ocrText")
        public String ocrText;

        /**
         * 翻译文本
         */
        @JSONField(name = "translateText")
        public String translateText;

        /**
         * 坐标数据
         */
        @JSONField(name = "itemCoord")
        public ItemCoord itemCoord;

        /**
         * 段落属性
         */
        @JSONField(name = "paragraph")
        public Paragraph paragraph;

    }

    /**
     * A box given as an origin x/y plus a width and height, so the far edge is x + width, e.g. 10
     * + 90 = 100.
     */
    @Keep
    public static class ItemCoord {
        @JSONField(name = "x")
        public int x;
        @JSONField(name = "y")
        public int y;
        @JSONField(name = "width")
        public int width;
        @JSONField(name = "height")
        public int height;
    }

    @Keep
    public static class Paragraph {
        @JSONField(name = "paragraphNo")
        public int paragraphNo;
        @JSONField(name = "wordSize")
        public int wordSize;
    }
}
