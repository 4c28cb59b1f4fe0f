/*
 * Binds a JSON reply made of a status code, company, message, serverTraceId and a data list to
 * nested fastjson beans. Each Data entry has a showType integer and five lists of PublicData, one
 * for each JSON key that begins with snapShop. A PublicData entry holds image width and height, a
 * box string, category strings, a Rectangle, a list of Sims and a list of StoreSources. Every
 * class is mutable, carries @Keep, and holds only what its setters or fastjson write into it.
 */
package com.oplus.scanner.cloud.mall.impl;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public final class MallBean {

    /**
     * Nothing sets a default, so it stays 0 when the JSON omits code.
     */
    @JSONField(name = "code")
    private int code;

    @JSONField(name = "company")
    private String company;

    @JSONField(name = "message")
    private String message;

    @JSONField(name = "serverTraceId")
    private String serverTraceId;

    /**
     * The list is null when the key is absent, and getData returns it as is, so callers check for
     * null before iterating.
     */
    @JSONField(name = "data")
    private List<Data> data;

    @Keep
    public static final class Data {

        /**
         * Stored as a raw int; no named values for it are defined here.
         */
        @JSONField(name = "showType")
        private int showType;

        /**
         * All five lists share the PublicData type, and each binds to its own JSON key. Any key
         * that is absent leaves only its own list null.
         */
        @JSONField(name = "snapShopVisenze")
        private List<PublicData> snapShopVisenze;
        /**
         * The field name is shorter than its JSON key. fastjson matches on the annotation, so
         * renaming the field does not change which key it reads.
         */
        @JSONField(name = "snapShopVisenzeTao")
        private List<PublicData> snapShopTao;
        @JSONField(name = "snapShopPinduoduo")
        private List<PublicData> snapShopPdd;
        @JSONField(name = "snapShopJD")
        private List<PublicData> snapShopJd;
        @JSONField(name = "snapShopVisenzeOther")
        private List<PublicData> snapShopOther;

        public final int getShowType() {
            return showType;
        }

        public final List<PublicData> getSnapShopJd() {
            return snapShopJd;
        }

        public final List<PublicData> getSnapShopOther() {
            return snapShopOther;
        }

        public final List<PublicData> getSnapShopPdd() {
            return snapShopPdd;
        }

        public final List<PublicData> getSnapShopTao() {
            return snapShopTao;
        }

        public final void setShowType(int showType) {
            this.showType = showType;
        }

        public final void setSnapShopJd(List<PublicData> snapShopJd) {
            this.snapShopJd = snapShopJd;
        }

        public final void setSnapShopOther(List<PublicData> snapShopOther) {
            this.snapShopOther = snapShopOther;
        }

        public final void setSnapShopPdd(List<PublicData> snapShopPdd) {
            this.snapShopPdd = snapShopPdd;
        }

        public final void setSnapShopTao(List<PublicData> snapShopTao) {
            this.snapShopTao = snapShopTao;
        }

        /**
         * These accessors sit after the others, but fastjson matches by name, so member order has
         * no effect on binding.
         */
        public final List<PublicData> getSnapShopVisenze() {
            return snapShopVisenze;
        }

        public final void setSnapShopVisenze(List<PublicData> snapShopVisenze) {
            this.snapShopVisenze = snapShopVisenze;
        }
    }

    /**
     * One element of the snapShop lists. Its scalar fields come straight from snake_case or
     * camelCase keys, and three of its fields are nested objects or lists.
     */
    @Keep
    public static final class PublicData {

        /**
         * Both sizes are ints; a missing key leaves 0.
         */
        @JSONField(name = "img_width")
        private int imgWidth;

        @JSONField(name = "img_height")
        private int imgHeight;

        /**
         * box is kept as an unparsed string, separate from the structured rectangle field below.
         */
        @JSONField(name = "box")
        private String box;

        /**
         * Both category fields are plain strings even though one is named as a list. No splitting
         * happens in this class.
         */
        @JSONField(name = "main_category_list")
        private String mainCategoryList;

        @JSONField(name = "main_category_names")
        private String mainCategoryNames;

        @JSONField(name = "rectangle")
        private Rectangle rectangle;

        @JSONField(name = "sims")
        private List<Sims> sims;

        /**
         * The JSON key begins with a capital letter, unlike its neighbours; the annotation carries
         * that spelling.
         */
        @JSONField(name = "StoreSources")
        private List<StoreSources> storeSources;

        @JSONField(name = "sponsoredContent")
        private String sponsoredContent;

        /**
         * setImId takes a parameter named id but writes imId.
         */
        @JSONField(name = "imId")
        private String imId;

        public final String getBox() {
            return box;
        }

        public final String getImId() {
            return imId;
        }

        public final int getImgHeight() {
            return imgHeight;
        }

        public final int getImgWidth() {
            return imgWidth;
        }

        public final String getMainCategoryList() {
            return mainCategoryList;
        }

        public final String getMainCategoryNames() {
            return mainCategoryNames;
        }

        public final Rectangle getRectangle() {
            return rectangle;
        }

        public final List<Sims> getSims() {
            return sims;
        }

        public final String getSponsoredContent() {
            return sponsoredContent;
        }

        public final List<StoreSources> getStoreSources() {
            return storeSources;
        }

        public final void setBox(String box) {
            this.box = box;
        }

        public final void setImId(String id) {
            this.imId = id;
        }

        public final void setImgWidth(int imgWidth) {
            this.imgWidth = imgWidth;
        }

        public final void setImgHeight(int imgHeight) {
            this.imgHeight = imgHeight;
        }

        public final void setMainCategoryList(String categoryList) {
            this.mainCategoryList = categoryList;
        }

        public final void setMainCategoryNames(String categoryNames) {
            this.mainCategoryNames = categoryNames;
        }

        public final void setRectangle(Rectangle rectangle) {
            this.rectangle = rectangle;
        }

        public final void setSims(List<Sims> sims) {
            this.sims = sims;
        }

        public final void setSponsoredContent(String sponsoredContent) {
            this.sponsoredContent = sponsoredContent;
        }

        public final void setStoreSources(List<StoreSources> storeSources) {
            this.storeSources = storeSources;
        }
    }

    /**
     * Holds four edges as doubles plus two class strings. Nothing here checks that left is less
     * than right or top less than bottom, and an absent edge reads 0.0.
     */
    @Keep
    public static final class Rectangle {

        @JSONField(name = "bottom")
        private double bottom;
        @JSONField(name = "cls")
        private String cls;
        @JSONField(name = "clsName")
        private String clsName;
        @JSONField(name = "left")
        private double left;
        @JSONField(name = "right")
        private double right;
        @JSONField(name = "top")
        private double top;

        public final double getBottom() {
            return bottom;
        }

        public final String getCls() {
            return cls;
        }

        public final String getClsName() {
            return clsName;
        }

        public final double getLeft() {
            return left;
        }

        public final double getRight() {
            return right;
        }

        public final double getTop() {
            return top;
        }

        public final void setBottom(double bottom) {
            this.bottom = bottom;
        }

        public final void setCls(String cls) {
            this.cls = cls;
        }

        public final void setClsName(String clsName) {
            this.clsName = clsName;
        }

        public final void setLeft(double left) {
            this.left = left;
        }

        public final void setRight(double right) {
            this.right = right;
        }

        public final void setTop(double top) {
            this.top = top;
        }
    }

    /**
     * One element of a PublicData's sims list. It holds link strings, an image URL, a similarity
     * score and item text fields, all bound one-to-one to same-named JSON keys.
     */
    @Keep
    public static final class Sims {

        @JSONField(name = "detailAppUrl")
        private String detailAppUrl;

        @JSONField(name = "hapUrl")
        private String hapUrl;

        @JSONField(name = "imageUrl")
        private String imageUrl;

        @JSONField(name = "deeplink")
        private String deeplink;

        /**
         * The only numeric field of Sims; it reads 0.0 when the key is absent.
         */
        @JSONField(name = "similarity")
        private double similarity;
        @JSONField(name = "skuName")
        private String skuName;

        /**
         * Kept as text; no numeric conversion happens in this class.
         */
        @JSONField(name = "skuPrice")
        private String skuPrice;

        @JSONField(name = "packageName")
        private String packageName;

        @JSONField(name = "wareLabel")
        private String wareLabel;

        @JSONField(name = "categoryName")
        private String categoryName;

        public final String getCategoryName() {
            return categoryName;
        }

        public final String getDetailAppUrl() {
            return detailAppUrl;
        }

        public final String getHapUrl() {
            return hapUrl;
        }

        public final String getDeeplink() {
            return deeplink;
        }

        public final String getImageUrl() {
            return imageUrl;
        }

        public final String getPackageName() {
            return packageName;
        }

        public final double getSimilarity() {
            return similarity;
        }

        public final String getSkuName() {
            return skuName;
        }

        public final String getSkuPrice() {
            return skuPrice;
        }

        public final String getWareLabel() {
            return wareLabel;
        }

        public final void setCategoryName(String categoryName) {
            this.categoryName = categoryName;
        }

        public final void setDetailAppUrl(String detailAppUrl) {
            this.detailAppUrl = detailAppUrl;
        }

        public final void setHapUrl(String hapUrl) {
            this.hapUrl = hapUrl;
        }

        public final void setDeeplink(String deeplink) {
            this.deeplink = deeplink;
        }

        public final void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public final void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public final void setSimilarity(double similarity) {
            this.similarity = similarity;
        }

        public final void setSkuName(String skuName) {
            this.skuName = skuName;
        }

        public final void setSkuPrice(String skuPrice) {
            this.skuPrice = skuPrice;
        }

        public final void setWareLabel(String wareLabel) {
            this.wareLabel = wareLabel;
        }
    }

    /**
     * Pairs a store name with a storeId, both as strings.
     */
    @Keep
    public static final class StoreSources {

        /**
         * The JSON key name binds to sourcesName, so the accessors are named after the field, not
         * the key.
         */
        @JSONField(name = "name")
        private String sourcesName;

        @JSONField(name = "storeId")
        private String storeId;

        public final String getSourcesName() {
            return sourcesName;
        }

        public final String getStoreId() {
            return storeId;
        }

        public final void setSourcesName(String sourcesName) {
            this.sourcesName = sourcesName;
        }

        public final void setStoreId(String storeId) {
            this.storeId = storeId;
        }
    }

    /**
     * The top-level getters return the stored references directly, so a returned list is the same
     * object this bean holds.
     */
    public final int getCode() {
        return code;
    }

    public final String getCompany() {
        return company;
    }

    public final List<Data> getData() {
        return data;
    }

    public final String getMessage() {
        return message;
    }

    public final String getServerTraceId() {
        return serverTraceId;
    }

    public final void setCode(int code) {
        this.code = code;
    }

    public final void setCompany(String company) {
        this.company = company;
    }

    public final void setData(List<Data> data) {
        this.data = data;
    }

    public final void setMessage(String message) {
        this.message = message;
    }

    public final void setServerTraceId(String serverTraceId) {
        this.serverTraceId = serverTraceId;
    }
}
