/*
 * Holds a classification response made of code, message and company strings plus nested data,
 * whose result carries an intention string and whose baiduScanResult keeps raw text. The toString
 * methods chain, so printing the outer object prints the whole tree on one line, such as
 * data=ClassifyResult{result=ClassifyInfo{intention='x'}, baiduScanResult='y'}; a null nested
 * object prints as null.
 */
package com.coloros.ocrscanner.repository.network.object.protocol;

public class ObjectClassifyResult {
    public String code;
    public String message;
    public ClassifyResult data;
    public String company;

    @Override
    public String toString() {
        return "ObjectClassifyResult{"
            + "code='" + code
            + "', message='" + message
            + "', data=" + data
            + ", company='" + company + "'}";
    }

    /**
     * 智能识别分类类型
     *
     */
    public enum ClassifyType {
        /**
         * 普通
         */
        common,
        /**
         * 商品
         */
        products,
        /**
         * 一道题目
         */
        question,
        /**
         * OCR
         */
        OCR,
        /**
         * 码
         */
        code
    }

    /**
     * 分类结果
     *
     */
    public static class ClassifyResult {
        public ClassifyInfo result;
        /**
         * Stored as raw text rather than as a parsed object.
         */
        public String baiduScanResult;

        @Override
        public String toString() {
            return "ClassifyResult{"
                    + "result=" + result
                    + ", baiduScanResult='" + baiduScanResult + "'}";
        }
    }

    /**
     * 分类信息
     *
     */
    public static class ClassifyInfo {
        public String intention;

        @Override
        public String toString() {
            return "ClassifyInfo{"
                    + "intention='" + intention + "'}";
        }
    }
}
