/*
 * Turns a parsed shopping image search reply into supplier groups of similar items for display and
 * storage. The constructor walks each data entry and builds one group per supplier list with
 * buildGroup, which copies the items and also fills one map per item for database writing.
 * insertGroup then places each group at a position that depends on the reply's showType and on the
 * groups already present. groups and resultMaps are kept in step, index for index. parseBox and
 * scaleRect convert item areas from reply coordinates to the source image, and from there to a
 * shown bitmap.
 */
package com.coloros.ocrscanner.repository.network.shopping;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import com.coloros.ocrscanner.R;
import com.coloros.ocrscanner.repository.network.shopping.protocol.ShoppingBean;
import com.coloros.ocrscanner.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 购物搜图结果
 */
public class ShoppingResult {
    public static final String TAG = "ShoppingResult";
    /**
     * Supplier ids are string resource ids; they double as keys in parseBox, insertGroup and
     * getCompanyCode, and are stored in ShopGroup.supplierId.
     */
    public static final int SUPPLIER_PINDUODUO = R.string.supplier_pinduoduo;
    public static final int SUPPLIER_JINGDONG = R.string.supplier_jingdong;
    public static final int SUPPLIER_TAOBAO = R.string.supplier_taobao;
    public static final int SUPPLIER_OTHER = R.string.supplier_other;

    /**
     * 前端展示 分组顺序优先级
     */
    public enum Priority {
        /**
         * insertGroup compares ordinals 0, 1 and 2 with the reply's showType to decide which
         * supplier group goes first.
         */
        jd,
        visenze,
        pinduoduo
    }

    public static class ShopItem {
        public String deeplink;                         // 购物深链地址
        public String detailUrl;                        // 商品详情网址
        public String hapUrl;                           // 小程序地址
        public String packageName;                      // 购物app包名
        public String imageUrl;                         // 商品图片网址
        public String skuName;                          // 商品名称
        public String price;                            // 商品价格
        public String vendor;                           // 商品提供者
        public double similarity;                       // 相似度
        public String categoryName;                     // item所属类别
    }

    public static class ShopGroup {
        public int supplierId;                          // 所属供应商的字符串资源ID
        public String mainCategories;                   // 主类别
        public String imageId;                          // 搜图图片ID
        public List<ShopItem> items;                    // 相似商品列表
        public String cls;                              // 类别
        public String className;                        // 类别名称
        public String box;                              // 商品在原始图片中的位置
        public Rect rect;                               // 商品在原始图片中的区域
        public List<ShoppingBean.StoreSources> storeSources;   // 店铺来源名称
        public List<HashMap<String, Object>> itemMaps;  // 条目数据的map，方便写入数据库

        /**
         * 计算在原图中的区域
         */
        public static Rect parseBox(String box, int scopeId, int imageWidth, int imageHeight) {
            // A box needs at least four comma-separated parts, else null is returned. For
            // SUPPLIER_TAOBAO and SUPPLIER_OTHER the parts are absolute left, top, right and
            // bottom. For SUPPLIER_PINDUODUO they are fractions of the image size:
            // 0.1,0.2,0.5,0.25 on a 1000 by 800 image gives left 100, top 160, right 600, bottom
            // 360. Any other supplier gets an all-zero Rect, and a non-numeric part throws
            // NumberFormatException to the caller.
            if (!TextUtils.isEmpty(box)) {
                String[] strs = box.split(",");
                if (strs.length > 3) {
                    Rect rect = new Rect();
                    if (scopeId == SUPPLIER_TAOBAO || scopeId == SUPPLIER_OTHER) {
                        rect.left = Integer.parseInt(strs[0]);
                        rect.top = Integer.parseInt(strs[1]);
                        rect.right = Integer.parseInt(strs[2]);
                        rect.bottom = Integer.parseInt(strs[3]);
                    } else if (scopeId == SUPPLIER_PINDUODUO) {
                        // 拼多多的位置为相对原图宽高的比例，格式为 left,top,width,height
                        rect.left = (int) (imageWidth * Double.parseDouble(strs[0]));
                        rect.top = (int) (imageHeight * Double.parseDouble(strs[1]));
                        rect.right = rect.left + (int) (imageWidth * Double.parseDouble(strs[2]));
                        rect.bottom = rect.top + (int) (imageHeight * Double.parseDouble(strs[3]));
                    }
                    return rect;
                }
            }
            return null;
        }

        /**
         * The lists start empty so that buildGroup can add items, store sources and maps without
         * null checks.
         */
        public ShopGroup() {
            items = new ArrayList<>();
            storeSources = new ArrayList<>();
            itemMaps = new ArrayList<>();
        }
    }

    public int resultCount;                             // 返回结果数量
    public List<ShopGroup> groups; // 分组列表
    public List<List<HashMap<String, Object>>> resultMaps; // 条目数据的map，方便写入数据库
    public boolean finished;                            // 结果是否全部接收
    public int showType;                                // 搜图结果的业务类型
    public String company;                              // 返回结果所属公司名称
    public int imageWidth;                              // 原始图片宽
    public int imageHeight;                             // 原始图片高
    /** Whether the groups' areas are to be shown as the crop: the search was made on the whole picture. */
    public boolean needCrop;

    public ShoppingResult(final ShoppingBean shoppingBean, int imageWidth, int imageHeight) {
        // Both lists exist before the null check, so a null reply gives an empty result rather
        // than null lists.
        groups = new ArrayList<>();
        resultMaps = new ArrayList<>();
        if (shoppingBean == null || shoppingBean.mData == null) {
            LogUtils.debug(TAG, "ShoppingBean is null");
            return;
        }

        // The image size must be set before buildGroup runs, because parseBox scales relative
        // boxes by it.
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        for (final ShoppingBean.Data data : shoppingBean.mData) {
            if (data == null) {
                continue;
            }

            // showType and company are overwritten for each data entry, so the last non-null entry
            // sets them.
            showType = data.mShowType;
            company = shoppingBean.mCompany;
            // Suppliers are built in this fixed order; the index insertGroup picks for the later
            // ones depends on what the earlier ones placed.
            ShopGroup pinduoduoTemp = buildGroup(data.mSnapShopPdd, SUPPLIER_PINDUODUO);
            if (pinduoduoTemp != null) {
                insertGroup(showType, pinduoduoTemp);
            }

            ShopGroup jingdongTemp = buildGroup(data.mSnapShopJd, SUPPLIER_JINGDONG);
            if (jingdongTemp != null) {
                insertGroup(showType, jingdongTemp);
            }

            ShopGroup siheTemp = buildGroup(data.mSnapShopTao, SUPPLIER_TAOBAO);
            if (siheTemp != null) {
                insertGroup(showType, siheTemp);
            }

            ShopGroup visenzeTemp = buildGroup(data.mSnapShopOther, SUPPLIER_OTHER);
            if (visenzeTemp != null) {
                insertGroup(showType, visenzeTemp);
            }
        }
    }

    private void insertGroup(final int showType, final ShopGroup group) {
        // Appends by default and moves the group that matches showType to the front. Example for
        // the visenze ordinal with all four suppliers: PINDUODUO appends to give [P], JINGDONG
        // appends to give [P, J], TAOBAO goes to the front as [T, P, J], and OTHER finds TAOBAO
        // first and so goes to index 1, giving [T, O, P, J].
        int index = groups.size();
        if (Priority.jd.ordinal() == showType && SUPPLIER_JINGDONG == group.supplierId) {
            index = 0;
        } else if (Priority.visenze.ordinal() == showType) {
            if (SUPPLIER_TAOBAO != group.supplierId) {
                if (SUPPLIER_OTHER == group.supplierId) {
                    final ShopGroup first = groups.isEmpty() ? null : groups.get(0);
                    if (first != null && SUPPLIER_TAOBAO == (first.supplierId)) {
                        index = 1;
                    } else {
                        index = 0;
                    }
                }
            } else {
                index = 0;
            }
        } else if (Priority.pinduoduo.ordinal() == showType
            && SUPPLIER_PINDUODUO == (group.supplierId)) {
            index = 0;
        }
        // Using the same index in both lists keeps each group's item maps aligned with its group.
        groups.add(index, group);
        resultMaps.add(index, group.itemMaps);
    }

    /**
     * Returns null for a null or empty list, and also when no entry had any items, so a supplier
     * appears only if it has at least one item.
     */
    private ShopGroup buildGroup(List<ShoppingBean.PublicData> dataList, int scopeId) {
        if (dataList == null || dataList.isEmpty()) {
            return null;
        }

        final ShopGroup group = new ShopGroup();
        group.supplierId = scopeId;

        for (final ShoppingBean.PublicData subData : dataList) {
            if (subData == null) {
                continue;
            }
            // Each later entry overwrites the group-level fields, while items, maps and store
            // sources accumulate across all entries.
            group.mainCategories = subData.mMainCategoryList;
            if (subData.mRectangle != null) {
                group.rect = new Rect((int) subData.mRectangle.mLeft, (int) subData.mRectangle.mTop,
                    (int) subData.mRectangle.mRight,
                    (int) subData.mRectangle.mBottom);

                group.cls = subData.mRectangle.mCls;
                group.className = subData.mRectangle.mClsName;
            }
            group.box = subData.mBox;
            group.imageId = subData.mImId;

            // The box is parsed only when no rectangle was given; a rect already set by an earlier
            // entry also prevents parsing.
            if (group.rect == null && !TextUtils.isEmpty(group.box)) {
                group.rect = ShoppingResult.ShopGroup
                    .parseBox(group.box, scopeId, imageWidth, imageHeight);
            }

            for (final ShoppingBean.Sims subItem : subData.mSims) {
                final ShopItem item = new ShopItem();
                item.similarity = subItem.mSimilarity;
                item.skuName = subItem.mSkuName;
                item.detailUrl = subItem.mDetailAppUrl;
                item.deeplink = subItem.mDeeplink;
                item.imageUrl = subItem.mImageUrl;
                item.price = subItem.mSkuPrice;
                // An empty vendor or package name becomes a single space, as do empty store fields
                // below.
                item.vendor = TextUtils.isEmpty(subItem.mWareLabel) ? " " : subItem.mWareLabel;
                item.packageName = TextUtils.isEmpty(subItem.mPackageName) ? " "
                    : subItem.mPackageName;
                item.hapUrl = subItem.mHapUrl;
                item.categoryName = subItem.mCategoryName;
                group.items.add(item);

                final HashMap<String, Object> imap = new HashMap<>();

                imap.put("title", item.skuName);
                imap.put("price", item.price);
                imap.put("vendor", item.vendor);
                imap.put("url", item.detailUrl);
                imap.put("thumburl", item.imageUrl);
                // Map keys differ from the field names; company carries getCompanyCode for this
                // group's supplier.
                imap.put("company", getCompanyCode(scopeId));
                imap.put("deeplink", item.deeplink);
                imap.put("hap_url", item.hapUrl);
                imap.put("package_name", item.packageName);
                imap.put("class", item.categoryName);

                group.itemMaps.add(imap);
            }

            final List<ShoppingBean.StoreSources> storeSources = subData.mStoreSources;
            if (storeSources != null) {
                for (ShoppingBean.StoreSources subItem : storeSources) {
                    // Copies each source into a new object rather than keeping the reply's
                    // instance.
                    ShoppingBean.StoreSources storeSource = new ShoppingBean.StoreSources();
                    storeSource.mSourcesName =
                        TextUtils.isEmpty(subItem.mSourcesName) ? " " : subItem.mSourcesName;
                    storeSource.mStoreId = TextUtils.isEmpty(subItem.mStoreId) ? " " : subItem.mStoreId;
                    group.storeSources.add(storeSource);
                }
            }
        }

        if (group.itemMaps.isEmpty()) {
            return null;
        }

        return group;
    }

    /**
     * 按比例缩放矩形框显示
     */
    public static Rect scaleRect(Bitmap bitmap, Rect rect, int clipWidth, int clipHeight) {
        // A null or recycled bitmap gives null, as does a null rect.
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }

        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();

        // A zero clip size falls back to the bitmap size, which gives a scale of one and avoids
        // dividing by zero.
        if (clipWidth == 0) {
            clipWidth = bitmapWidth;
        }

        if (clipHeight == 0) {
            clipHeight = bitmapHeight;
        }

        final RectF scaledRect = new RectF();

        if (rect != null) {
            // The multiplication and division run in int before the value is stored in the float,
            // so results truncate: left 101 with bitmap width 540 and clip width 1080 gives 54540
            // / 1080 = 50.
            scaledRect.left = rect.left * bitmapWidth / clipWidth;
            scaledRect.top = rect.top * bitmapHeight / clipHeight;
            scaledRect.right = rect.right * bitmapWidth / clipWidth;
            scaledRect.bottom = rect.bottom * bitmapHeight / clipHeight;
            return new Rect((int) scaledRect.left, (int) scaledRect.top, (int) scaledRect.right,
                (int) scaledRect.bottom);
        }

        return null;
    }

    /**
     * Gives "1" for SUPPLIER_PINDUODUO, "2" for SUPPLIER_TAOBAO and an empty string for every
     * other id, including SUPPLIER_JINGDONG.
     */
    public static String getCompanyCode(int supplierId) {
        switch (supplierId) {
            case SUPPLIER_PINDUODUO:
                return "1";
            case SUPPLIER_TAOBAO:
                return "2";
            default:
                return "";
        }
    }
}
