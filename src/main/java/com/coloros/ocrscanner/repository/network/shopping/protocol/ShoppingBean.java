/*
 * Holds the parsed reply of the shopping image search, with public fields that fastjson fills from
 * the JSON keys named in each @JSONField, so a Java field name may differ from its key. The top
 * level carries a status code, a message, a company string and a list of Data entries. Each Data
 * has a showType and five lists of PublicData, one per JSON key. A PublicData describes one
 * detected region: its Rectangle, the image size, category strings, a list of similar items (Sims)
 * and a list of StoreSources.
 */
package com.coloros.ocrscanner.repository.network.shopping.protocol;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class ShoppingBean {
    @JSONField(name = "code")
    public int mCode;

    @JSONField(name = "message")
    public String mMessage;

    @JSONField(name = "company")
    public String mCompany;

    @JSONField(name = "data")
    public List<Data> mData;

    /**
     * Shared by all five source lists in Data, so every source's entries have the same shape.
     */
    public static class PublicData {
        @JSONField(name = "box")
        public String mBox;

        @JSONField(name = "imId")
        public String mImId;

        @JSONField(name = "rectangle")
        public Rectangle mRectangle;

        /**
         * The image size arrives as whole pixels, while Rectangle edges are doubles.
         */
        @JSONField(name = "img_height")
        public int mImgHeight;

        @JSONField(name = "img_width")
        public int mImgWidth;

        @JSONField(name = "main_category_names")
        public String mMainCategoryNames;

        @JSONField(name = "main_category_list")
        public String mMainCategoryList;

        @JSONField(name = "sponsoredContent")
        public String mSponsoredContent;

        @JSONField(name = "sims")
        public List<Sims> mSims;

        @JSONField(name = "StoreSources")
        public List<StoreSources> mStoreSources;
    }

    public static class Data {
        @JSONField(name = "showType")
        public int mShowType;

        /**
         * The JSON key "snapShopVisenzeTao" fills mSnapShopTao, and "snapShopPinduoduo" fills
         * mSnapShopPdd, so search by key rather than by field name when matching server output.
         */
        @JSONField(name = "snapShopVisenzeTao")
        public List<PublicData> mSnapShopTao;

        @JSONField(name = "snapShopJD")
        public List<PublicData> mSnapShopJd;

        @JSONField(name = "snapShopPinduoduo")
        public List<PublicData> mSnapShopPdd;

        @JSONField(name = "snapShopVisenzeOther")
        public List<PublicData> mSnapShopOther;

        @JSONField(name = "snapShopVisenze")
        public List<PublicData> mSnapShopVisenze;
    }

    /**
     * All four edges are doubles as sent.
     */
    public static class Rectangle {
        @JSONField(name = "left")
        public double mLeft;

        @JSONField(name = "right")
        public double mRight;

        @JSONField(name = "top")
        public double mTop;

        @JSONField(name = "bottom")
        public double mBottom;

        @JSONField(name = "cls")
        public String mCls;

        @JSONField(name = "clsName")
        public String mClsName;
    }

    public static class Sims {
        @JSONField(name = "similarity")
        public double mSimilarity;

        @JSONField(name = "skuName")
        public String mSkuName;

        @JSONField(name = "categoryName")
        public String mCategoryName;

        /**
         * The price is kept as the raw string from the reply and is not parsed into a number here.
         */
        @JSONField(name = "skuPrice")
        public String mSkuPrice;

        @JSONField(name = "wareLabel")
        public String mWareLabel;

        @JSONField(name = "deeplink")
        public String mDeeplink;

        @JSONField(name = "imageUrl")
        public String mImageUrl;

        @JSONField(name = "detailAppUrl")
        public String mDetailAppUrl;

        @JSONField(name = "packageName")
        public String mPackageName;

        @JSONField(name = "hapUrl")
        public String mHapUrl;
    }

    public static class StoreSources {
        @JSONField(name = "storeId")
        public String mStoreId;

        /**
         * The JSON key is plain "name", read into mSourcesName.
         */
        @JSONField(name = "name")
        public String mSourcesName;
    }
}
