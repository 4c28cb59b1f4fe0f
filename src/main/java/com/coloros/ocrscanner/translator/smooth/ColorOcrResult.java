/*
 * Models a cloud OCR JSON response as fastjson-bound beans and converts it into an OcrResult. The
 * top-level object carries a Data block, and each of its Items holds recognized text, source text,
 * an optional paragraph number and a box in one of two forms: four corner points (Coordpoint) or
 * x, y, width and height (ItemCoord). convertOcrResult walks the items, groups item text by
 * paragraph id in a sorted map, builds one region for each item that has text and a box, and
 * writes the joined paragraph text to translation. Both box types serialize to the same
 * eight-number corner order: upper-left, upper-right, lower-right, lower-left.
 */
package com.coloros.ocrscanner.translator.smooth;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.coloros.ocrscanner.utils.LogUtils;
import com.coloros.ocrservice.OcrResult;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * color ocr 的结果
 *
 */
public class ColorOcrResult implements Serializable {

    /**
     * This key name matches the JSONField name on mData.
     */
    public static final String CLOUD_OCR_KEY_DATA = "data";

    private static final String TAG = "ColorOcrResult";

    /**
     * Separator shared by every corner string and toString format in this class.
     */
    private static final String SPLIT_CHAR = ",";

    /**
     * Payload of the response; convertOcrResult treats a null Data, null items or empty items as
     * nothing to convert.
     */
    public static class Data implements Serializable {
        /**
         * OCR原始图片的旋转角度。
         */
        @JSONField(name = "angle")
        private double mAngle;

        @JSONField(name = "items")
        private List<Item> mItems;

        /**
         * OCR识别的最大等待毫秒数。
         */
        @JSONField(name = "maxWaitMsec")
        private int mMaxWaitMsec;

        public double getAngle() {
            return mAngle;
        }

        public List<Item> getItems() {
            return mItems;
        }

        public int getMaxWaitMsec() {
            return mMaxWaitMsec;
        }

        public void setAngle(double angle) {
            mAngle = angle;
        }

        public void setItems(List<Item> mItems) {
            this.mItems = mItems;
        }

        public void setMaxWaitMsec(int maxWaitMsec) {
            this.mMaxWaitMsec = maxWaitMsec;
        }
    }

    public static class Item implements Serializable {
        @JSONField(name = "coordpoint")
        private Coordpoint mCoordpoint;

        @JSONField(name = "itemCoord")
        private ItemCoord mItemCoord;

        @JSONField(name = "itemString")
        private String mItemString;

        @JSONField(name = "paragraph")
        private Paragraph mParagraph;

        @JSONField(name = "sourceString")
        private String mSourceString;

        public Coordpoint getCoordpoint() {
            return mCoordpoint;
        }

        public ItemCoord getItemCoord() {
            return mItemCoord;
        }

        /**
         * The trimmed value replaces the field on read, so later reads also return the trimmed
         * string; null stays null.
         */
        public String getItemString() {
            if (mItemString != null) {
                mItemString = mItemString.trim();
            }
            return mItemString;
        }

        public Paragraph getParagraph() {
            return mParagraph;
        }

        /**
         * Like getItemString, this overwrites the field with the trimmed value.
         */
        public String getSourceString() {
            if (mSourceString != null) {
                // 去除首尾空白
                mSourceString = mSourceString.trim();
            }
            return mSourceString;
        }

        public void setCoordpoint(Coordpoint coordpoint) {
            mCoordpoint = coordpoint;
        }

        public void setItemCoord(ItemCoord itemCoord) {
            mItemCoord = itemCoord;
        }

        public void setItemString(String itemString) {
            mItemString = itemString;
        }

        public void setParagraph(Paragraph paragraph) {
            mParagraph = paragraph;
        }

        public void setSourceString(String sourceString) {
            mSourceString = sourceString;
        }
    }

    /**
     * Each corner is a list whose index 0 is x and index 1 is y; any further elements are ignored.
     */
    public static class Coordpoint implements Serializable {

        private static final int INDEX_X = 0;

        private static final int INDEX_Y = 1;

        /**
         * 左下
         */
        @JSONField(name = "lowerLeftCorner")
        private List<Integer> mLowerLeftCorner;

        /**
         * 右下
         */
        @JSONField(name = "lowerRightCorner")
        private List<Integer> mLowerRightCorner;

        /**
         * 左上
         */
        @JSONField(name = "upperLeftCorner")
        private List<Integer> mUpperLeftCorner;

        /**
         * 右上
         */
        @JSONField(name = "upperRightCorner")
        private List<Integer> mUpperRightCorner;

        /**
         * Height is the straight-line distance from upper-left to lower-left, truncated to int:
         * corners (10,20) and (13,24) give 5. Returns 0 when any corner is missing or has fewer
         * than two values.
         */
        private int getHeight() {
            if (!isValid()) {
                return 0;
            }
            return (int) dist(mUpperLeftCorner.get(INDEX_X), mUpperLeftCorner.get(INDEX_Y),
                    mLowerLeftCorner.get(INDEX_X), mLowerLeftCorner.get(INDEX_Y));
        }

        /**
         * Width is measured along the top edge from upper-left to upper-right, so a tilted box
         * still gets its edge length: (0,0) to (6,8) gives 10.
         */
        private int getWidth() {
            if (!isValid()) {
                return 0;
            }
            return (int) dist(mUpperLeftCorner.get(INDEX_X), mUpperLeftCorner.get(INDEX_Y),
                    mUpperRightCorner.get(INDEX_X), mUpperRightCorner.get(INDEX_Y));
        }

        /**
         * All four corners must exist and hold at least x and y; every method here checks this
         * before indexing into the lists.
         */
        private boolean isValid() {
            return mUpperLeftCorner != null && mUpperLeftCorner.size() >= 2
                    && mUpperRightCorner != null && mUpperRightCorner.size() >= 2
                    && mLowerRightCorner != null && mLowerRightCorner.size() >= 2
                    && mLowerLeftCorner != null && mLowerLeftCorner.size() >= 2;
        }

        /**
         * Upper-left (1,2), upper-right (5,2), lower-right (5,6) and lower-left (1,6) give
         * "1,2,5,2,5,6,1,6". The result is empty when the corners are incomplete, and
         * convertOcrResult still stores that empty string as the bounding box.
         */
        public String getCornersString() {
            if (!isValid()) {
                return "";
            }
            StringBuilder builder = new StringBuilder();
            builder.append(mUpperLeftCorner.get(INDEX_X)).append(SPLIT_CHAR)
                    .append(mUpperLeftCorner.get(INDEX_Y)).append(SPLIT_CHAR)
                    .append(mUpperRightCorner.get(INDEX_X)).append(SPLIT_CHAR)
                    .append(mUpperRightCorner.get(INDEX_Y)).append(SPLIT_CHAR)
                    .append(mLowerRightCorner.get(INDEX_X)).append(SPLIT_CHAR)
                    .append(mLowerRightCorner.get(INDEX_Y)).append(SPLIT_CHAR)
                    .append(mLowerLeftCorner.get(INDEX_X)).append(SPLIT_CHAR)
                    .append(mLowerLeftCorner.get(INDEX_Y));
            return builder.toString();
        }

        public List<Integer> getLowerLeftCorner() {
            return mLowerLeftCorner;
        }

        public List<Integer> getLowerRightCorner() {
            return mLowerRightCorner;
        }

        public List<Integer> getUpperLeftCorner() {
            return mUpperLeftCorner;
        }

        public List<Integer> getUpperRightCorner() {
            return mUpperRightCorner;
        }

        public void setLowerLeftCorner(List<Integer> lowerLeftCorner) {
            this.mLowerLeftCorner = lowerLeftCorner;
        }

        public void setLowerRightCorner(List<Integer> lowerRightCorner) {
            this.mLowerRightCorner = lowerRightCorner;
        }

        public void setUpperLeftCorner(List<Integer> upperLeftCorner) {
            this.mUpperLeftCorner = upperLeftCorner;
        }

        public void setUpperRightCorner(List<Integer> upperRightCorner) {
            this.mUpperRightCorner = upperRightCorner;
        }

        /**
         * Gives the upper-left x and y followed by the computed width and height, the same
         * four-field layout as ItemCoord.toString; the string is empty when the corners are
         * incomplete.
         */
        @Override
        public String toString() {
            if (!isValid()) {
                return "";
            }
            StringBuilder builder = new StringBuilder();
            builder.append(mUpperLeftCorner.get(INDEX_X)).append(SPLIT_CHAR)
                    .append(mUpperLeftCorner.get(INDEX_Y)).append(SPLIT_CHAR)
                    .append(getWidth()).append(SPLIT_CHAR)
                    .append(getHeight());
            return builder.toString();
        }
    }

    /**
     * 文本框在原始图片中的坐标。
     */
    public static class ItemCoord implements Serializable {
        /**
         * 文本框高度
         */
        @JSONField(name = "hidth")
        private int mHeight;

        /**
         * 文本框宽度
         */
        @JSONField(name = "width")
        private int mWidth;

        /**
         * 文本框左下角的X轴坐标。
         */
        @JSONField(name = "x")
        private int mX;

        /**
         * 文本框左下角的Y轴坐标。
         */
        @JSONField(name = "y")
        private int mY;

        /**
         * Treats y as the bottom edge and subtracts height to get the top edge. For x=10, y=50,
         * width=30 and height=20 the result is "10,30,40,30,40,50,10,50". There is no validity
         * check, so unset fields come out as zeros.
         */
        public String getCornersString() {
            StringBuilder builder = new StringBuilder();
            // 左上
            builder.append(mX).append(SPLIT_CHAR)
                    .append(mY - mHeight).append(SPLIT_CHAR)
                    // 右上
                    .append(mX + mWidth).append(SPLIT_CHAR)
                    .append(mY - mHeight).append(SPLIT_CHAR)
                    // 右下
                    .append(mX + mWidth).append(SPLIT_CHAR)
                    .append(mY).append(SPLIT_CHAR)
                    // 左下
                    .append(mX).append(SPLIT_CHAR)
                    .append(mY);
            return builder.toString();
        }

        public int getHeight() {
            return mHeight;
        }

        public int getWidth() {
            return mWidth;
        }

        public int getX() {
            return mX;
        }

        public int getY() {
            return mY;
        }


        public void setHeight(int height) {
            mHeight = height;
        }

        public void setWidth(int width) {
            mWidth = width;
        }

        public void setX(int x) {
            mX = x;
        }

        public void setY(int y) {
            mY = y;
        }

        /**
         * Raw fields in the order x, y, width, height, with no conversion to corners.
         */
        @Override
        public String toString() {
            return mX + SPLIT_CHAR
                    + mY + SPLIT_CHAR
                    + mWidth + SPLIT_CHAR
                    + mHeight;
        }
    }

    /**
     * convertOcrResult uses paragraphNo both as the key that joins item text into one line and as
     * the region's paragraphId.
     */
    public static class Paragraph implements Serializable {
        @JSONField(name = "paragraphNo")
        private int mParagraphNo;

        @JSONField(name = "wordSize")
        private int mWordSize;

        public int getParagraphNo() {
            return mParagraphNo;
        }

        public int getWordSize() {
            return mWordSize;
        }

        public void setParagraphNo(int paragraphNo) {
            mParagraphNo = paragraphNo;
        }

        public void setWordSize(int wordSize) {
            mWordSize = wordSize;
        }
    }

    @JSONField(name = "data")
    private Data mData;

    @JSONField(name = "errorCode")
    private String mErrorCode;

    @JSONField(name = "id")
    private String mId;

    @JSONField(name = "l")
    private String mL;

    /**
     * Euclidean distance computed with Math.hypot and narrowed to float; the Coordpoint edge
     * lengths use it.
     */
    public static float dist(float x1,float y1,float x2,float y2){
        return (float)Math.hypot(x2 - x1, y2 - y1);
    }

    /**
     * Returns true only when the last character is an ASCII letter, so digits, CJK characters and
     * punctuation give false. s must be non-empty. convertOcrResult passes only stored paragraph
     * text, which is always non-empty.
     */
    public static boolean endByEnglish(String s){
        char lastChar = s.charAt(s.length()-1);
        return (lastChar >= 'a' && lastChar <='z') || (lastChar >= 'A' && lastChar <= 'Z');
    }

    /**
     * Fills ocrResult in place. regions get one region per item that has text and coordinates,
     * and translation gets the joined paragraph text. Returns false without touching ocrResult when data has no
     * items. ocrResult and its regions must be non-null.
     */
    public static boolean convertOcrResult(OcrResult ocrResult, Data data){
        if(data == null || data.getItems() == null || data.getItems().isEmpty()){
            LogUtils.debug(TAG, "convertOcrResult items is null");
            return false;
        }
        List<Item> items = data.getItems();
        List<OcrResult.OcrRegion> regions = ocrResult.regions;
        // Clearing stops regions from an earlier call from mixing with this result.
        regions.clear();
        // A TreeMap keeps paragraph ids in ascending order, and that order sets the order of lines
        // in translation. Fallback negative ids therefore come before any paragraph number of zero
        // or more.
        Map<Integer, String> paraMap = new TreeMap<>();

        // 没有段落信息的条目使用递增的负数编号
        int paraId = -items.size();
        for(Item item: items){
            //string
            String origin = item.getSourceString();
            String itemString = item.getItemString();
            // Items whose trimmed itemString is null or empty produce no text and no region, and
            // they use no fallback id.
            if(TextUtils.isEmpty(itemString)){
                continue;
            }
            //paraIndex
            Paragraph paragraph = item.getParagraph();
            int curParaId;
            if(paragraph != null){
                curParaId = paragraph.getParagraphNo();
            }else{
                // Post-increment hands out the current id and advances it for the next item that
                // has no paragraph.
                curParaId = paraId++;
            }
            // 同一段落的文字拼接在一起，英文结尾时以空格分隔
            String oldVal = paraMap.get(curParaId);
            if(oldVal == null){
                oldVal = itemString;
            }else{
                // For example, "Hello" followed by "world" becomes "Hello world", while text
                // ending in a CJK character or a period is joined with no space.
                if(endByEnglish(oldVal)){
                    oldVal += (" " + itemString);
                }else{
                    oldVal += itemString;
                }
            }
            // Text is stored before the coordinate check, so an item without coordinates still
            // appears in translation but gets no region.
            paraMap.put(curParaId, oldVal);
            //region
            OcrResult.OcrRegion region = new OcrResult.OcrRegion();
            Coordpoint coordpoint = item.getCoordpoint();
            ItemCoord itemCoord = item.getItemCoord();
            // Coordpoint takes precedence over ItemCoord. A non-null Coordpoint with incomplete
            // corners still wins and gives an empty boundingBox.
            if(coordpoint != null){
                region.boundingBox = coordpoint.getCornersString();
            }else if(itemCoord != null){
                region.boundingBox = itemCoord.getCornersString();
            }else{
                continue;
            }
            // paragraphId holds the same id used as the paraMap key for this item's text.
            region.paragraphId = curParaId;
            // content gets the trimmed source string, which may be null, and translatedContent
            // gets the trimmed recognized text.
            region.content = origin;
            region.translatedContent = itemString;
            regions.add(region);
        }
        // Each paragraph becomes one line ending in a newline: paragraphs "A b" and "C" give "A
        // b\nC\n". If every item was skipped, translation is set to an empty string and the method
        // still returns true.
        StringBuilder builder = new StringBuilder();
        for(Map.Entry<Integer, String> entry: paraMap.entrySet()){
            builder.append(entry.getValue()).append('\n');
        }
        ocrResult.translation = builder.toString();
        return true;
    }

    public Data getData() {
        return mData;
    }

    public String getErrorCode() {
        return mErrorCode;
    }

    public String getId() {
        return mId;
    }

    public String getL() {
        return mL;
    }

    public void setData(Data data) {
        mData = data;
    }

    public void setErrorCode(String errorCode) {
        mErrorCode = errorCode;
    }

    public void setId(String id) {
        mId = id;
    }

    public void setL(String l) {
        this.mL = l;
    }


}
