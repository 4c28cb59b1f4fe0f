/*
 * Gson model for a screen translation response: an error code, a message, a trace id and a data
 * block. Each SerializedName maps a JSON key to the m-prefixed field beside it, so JSON keys, not
 * field names, decide the mapping. Data carries the angle, timings and a list of Item entries, and
 * each Item gives a box, the source and translated text, corner points for the item and its
 * paragraph, paragraph details and colors.
 */
package com.coloros.ocrscanner.repository.net.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ScreenTransResult {
    
    @SerializedName("errCode")
    public int mErrCode;

    @SerializedName("errMsg")
    public String mErrMsg;
    
    @SerializedName("traceId")
    public String mTraceId;
    
    @SerializedName("data")
    public Data mData;
    
    public class Data {
        @SerializedName("angle")
        public float mAngle;
        
        @SerializedName("startTime")
        public long mStartTime;
        
        @SerializedName("endTime")
        public long mEndTime;
        
        @SerializedName("nmtCost")
        public long mNmtCost;
        
        /**
         * Filled from the JSON key "ocrCost"; the field name itself plays no part in parsing.
         */
        @SerializedName("ocrCost")
        public long mOcrCoast;
        
        @SerializedName("items")
        public List<Item> mItems;   
    }
    
    public class Item {
        @SerializedName("itemCoord")
        public ItemCoord mItemCoord;
        
        @SerializedName("ocrText")
        public String mOcrText;
        
        @SerializedName("translateText")
        public String mTranslateText;
        
        /**
         * Within this class, Coordinate means the nested class below, not the net entity class of
         * the same name.
         */
        @SerializedName("coordpoint")
        public Coordinate mCoordinate;
        
        @SerializedName("paragraph")
        public Paragraph mParagraph;
        
        @SerializedName("paragraphCoordpoint")
        public Coordinate mParagraphCoordpoint;
        
        @SerializedName("backgroundColor")
        public int[] mBackgroundColor;
        
        @SerializedName("textColor")
        public int[] mTextColor;
    }
    
    /**
     * An item's box as x, y, width and height integers, alongside the corner arrays in
     * mCoordinate.
     */
    public class ItemCoord {
        @SerializedName("x")
        public int mX;
        
        @SerializedName("y")
        public int mY;
        
        @SerializedName("width")
        public int mWidth;
        
        @SerializedName("height")
        public int mHeight;
    }
    
    /**
     * Shadows the package-level Coordinate inside this class; it has no accessors, only key-mapped
     * fields.
     */
    public class Coordinate {
        @SerializedName("upperLeftCorner")
        public int[] mUpperLeftCorner;
        
        @SerializedName("upperRightCorner")
        public int[] mUpperRightCornerr;
        
        @SerializedName("lowerLeftCorner")
        public int[] mLowerLeftCorner;
        
        @SerializedName("lowerRightCorner")
        public int[] mLowerRightCorner;
    }
    
    public class Paragraph {
        @SerializedName("paragraphNo")
        public int mParagraphNo;
        
        /**
         * Taken as given from the JSON key "wordSize"; nothing in this class reads or checks it.
         */
        @SerializedName("wordSize")
        public int mWordSize;
    }
}
