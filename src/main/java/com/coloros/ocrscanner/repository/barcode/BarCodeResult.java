/*
 * Holds one barcode scan result: decoded text, a type, status and source strings, the format, the
 * bounding rect and the original bitmap. It crosses process boundaries as a Parcelable. The parcel
 * carries content, the Type ordinal (-1 for null), status, from, then four rect ints. Format and
 * bitmap are never written, so both are null after a round trip. The Parcel constructor and
 * readFromParcel read in exactly writeToParcel's order, and all three have to change together.
 */
package com.coloros.ocrscanner.repository.barcode;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import com.oplus.scanengine.common.data.BarcodeFormat;
import com.oplus.scanner.common.utils.AppLog;

/**
 * 扫描二维码返回结果
 */
public class BarCodeResult implements Parcelable {
    /**
     * 返回类型
     */
    public enum Type {
        /**
         * Sent by ordinal, so reordering or inserting constants changes how values from the other
         * process decode.
         */
        NONE, WIFI, INSTANT, ALIPAY
    }
    private static final String TAG = "BarCodeResult";
    private String mContent;
    private Type mType;
    private String mScanStatus;
    private String mFrom;
    private BarcodeFormat mBarcodeFormat;
    /**
     * Null when built with the four-argument constructor; writeToParcel then sends zeros.
     */
    private Rect mRect;
    /**
     * Set only by the six-argument constructor and never parceled.
     */
    private Bitmap mOriginalBitmap;

    public BarCodeResult(Parcel parcel) {
        mContent = parcel.readString();
        // -1 marks a null type
        int typeOrdinal = parcel.readInt();
        // An ordinal outside Type's range throws here; this is outside the try below, so the whole
        // read fails.
        mType = typeOrdinal == -1 ? null : Type.values()[typeOrdinal];
        mScanStatus = parcel.readString();
        mFrom = parcel.readString();
        int[] rectOrigin = new int[4];
        // Reading into a fixed four-int array fails if the parcel holds an array of another
        // length. The catch then uses an empty rect and only logs, rather than failing the whole
        // read.
        try {
            parcel.readIntArray(rectOrigin);
            mRect = new Rect(rectOrigin[0], rectOrigin[1], rectOrigin[2], rectOrigin[3]);
        } catch (Exception e) {
            mRect = new Rect(0, 0, 0, 0);
            AppLog.d(TAG, "Parcel compat error: " + e.getMessage());
        }
    }

    /**
     * Format, rect and bitmap stay null here.
     */
    public BarCodeResult(String content, Type type, String mScanStatus, String from) {
        this.mContent = content;
        this.mType = type;
        this.mScanStatus = mScanStatus;
        this.mFrom = from;
    }

    /**
     * mType stays null and is therefore written as -1.
     */
    public BarCodeResult(Bitmap bitmap, String content, BarcodeFormat barcodeFormat, Rect rect,
                         String mScanStatus, String from) {
        this.mOriginalBitmap = bitmap;
        this.mContent = content;
        this.mBarcodeFormat = barcodeFormat;
        this.mRect = rect;
        this.mScanStatus = mScanStatus;
        this.mFrom = from;
    }

    /**
     * 根据scanStatus转换barcodeFormat
     *
     * @param scanStatus
     * @return 返回类型
     */
    public static BarcodeFormat transFormatFromStatus(String scanStatus) {
        // Compares each constant's toString() with the string. A null or unmatched value, e.g. "",
        // falls through to QR_CODE.
        BarcodeFormat[] values = BarcodeFormat.values();
        for (BarcodeFormat value : values) {
            if (value.toString().equals(scanStatus)) {
                return value;
            }
        }
        return BarcodeFormat.QR_CODE;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public BarcodeFormat getBarcodeFormat() {
        return mBarcodeFormat;
    }

    /**
     * 获取扫码结果
     *
     * @return 返回结果
     */
    public String getContent() {
        return mContent;
    }

    /**
     * 获取from
     *
     * @return 返回
     */
    public String getFrom() {
        return mFrom;
    }

    /**
     * 获取原始bitmap
     *
     * @return 返回bitmap
     */
    public Bitmap getOriginalBitmap() {
        return mOriginalBitmap;
    }

    /**
     * 返回二维码的矩形区域
     *
     * @return 返回矩形
     */
    public Rect getRect() {
        return mRect;
    }

    /**
     * 获取scanStatus
     *
     * @return 返回
     */
    public String getScanStatus() {
        return mScanStatus;
    }

    /**
     * 获取类型
     *
     * @return 返回类型
     */
    public Type getType() {
        return mType;
    }

    /**
     * Reads in the same order as the Parcel constructor and overwrites fields in place; format and
     * bitmap keep their earlier values.
     */
    public void readFromParcel(Parcel parcel) {
        mContent = parcel.readString();
        int typeOrdinal = parcel.readInt();
        mType = typeOrdinal == -1 ? null : Type.values()[typeOrdinal];
        mScanStatus = parcel.readString();
        mFrom = parcel.readString();
        int[] rectOrigin = new int[4];
        try {
            parcel.readIntArray(rectOrigin);
            mRect = new Rect(rectOrigin[0], rectOrigin[1], rectOrigin[2], rectOrigin[3]);
        } catch (Exception e) {
            mRect = new Rect(0, 0, 0, 0);
            AppLog.d(TAG, "readFromParcel compat error: " + e.getMessage());
        }
    }

    public void setBarcodeFormat(BarcodeFormat barcodeFormat) {
        this.mBarcodeFormat = barcodeFormat;
    }

    public void setRect(Rect rect) {
        this.mRect = rect;
    }

    @Override
    public String toString() {
        // Format, rect and bitmap are left out of this text.
        return "BarCodeResult{" +
                "mContent='" + mContent + '\'' +
                ", mType=" + mType +
                ", mScanStatus='" + mScanStatus + '\'' +
                ", mFrom='" + mFrom + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(mContent);
        // Example: Type.WIFI is written as 1, and a null type as -1.
        parcel.writeInt(mType == null ? -1 : mType.ordinal());
        parcel.writeString(mScanStatus);
        parcel.writeString(mFrom);
        // A null rect is still written as four zeros, so the reader always finds an array of four
        // ints; it reads back as Rect(0, 0, 0, 0), not null.
        if (mRect != null) {
            parcel.writeIntArray(new int[]{mRect.left, mRect.top, mRect.right, mRect.bottom});
        } else {
            parcel.writeIntArray(new int[]{0, 0, 0, 0});
        }
    }

    public static final Parcelable.Creator<BarCodeResult> CREATOR = new Parcelable.Creator<BarCodeResult>() {
        @Override
        public BarCodeResult createFromParcel(Parcel source) {
            // Delegates to the Parcel constructor, including its fallback for a malformed rect.
            return new BarCodeResult(source);
        }

        @Override
        public BarCodeResult[] newArray(int size) {
            return new BarCodeResult[size];
        }
    };
}
