/*
 * Serializable holder for a lookup response. Through @JSONField names, fastjson maps the JSON keys
 * key, iRetCode and urls onto m-prefixed private fields, and the nested Urls class does the same
 * for h5Url and qbUrl; each field is exposed by plain getters and setters.
 */
package com.coloros.ocrscanner.repository.network.object.protocol.tencent;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

/**
 * 腾讯接口返回结果 Bean
 */
public class TencentResult implements Serializable {
    /**
     * Fixed serial version, so serialized instances stay readable while the field set is
     * unchanged.
     */
    private static final long serialVersionUID = -2778752072118157916L;

    @JSONField(name = "key")
    private String mKey;

    @JSONField(name = "iRetCode")
    private int mIRetCode;

    @JSONField(name = "urls")
    private List<Urls> mUrls;

    /**
     * 跳转url
     */
    public static class Urls implements Serializable {
        private static final long serialVersionUID = 3322264743595065940L;

        @JSONField(name = "h5Url")
        private String mH5Url;

        @JSONField(name = "qbUrl")
        private String mQbUrl;

        public String getH5Url() {
            return mH5Url;
        }

        public String getQbUrl() {
            return mQbUrl;
        }

        public void setH5Url(String h5Url) {
            mH5Url = h5Url;
        }

        public void setQbUrl(String qbUrl) {
            mQbUrl = qbUrl;
        }

        /**
         * Puts each URL on its own line after a Urls: prefix; null fields print as null.
         */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("\nmH5Url:").append(mH5Url);
            sb.append("\nmQbUrl:").append(mQbUrl);
            return "Urls:" + sb.toString();
        }
    }

    public int getIRetCode() {
        return mIRetCode;
    }

    public String getKey() {
        return mKey;
    }

    public List<Urls> getUrls() {
        return mUrls;
    }

    public void setIRetCode(int IRetCode) {
        mIRetCode = IRetCode;
    }

    public void setKey(String key) {
        mKey = key;
    }

    public void setUrls(List<Urls> urls) {
        mUrls = urls;
    }
}
