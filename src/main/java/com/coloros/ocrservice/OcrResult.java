package com.coloros.ocrservice;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Fields are read in the same order writeToParcel writes them; adding or moving a field means
 * changing both methods together.
 */
public final class OcrResult implements Parcelable {
    public static final Creator<OcrResult> CREATOR =
            new Creator<OcrResult>() {
                public OcrResult createFromParcel(Parcel source) {
                    OcrResult result = new OcrResult();
                    result.readFromParcel(source);
                    return result;
                }

                public OcrResult[] newArray(int size) {
                    return new OcrResult[size];
                }
            };

    public int angle;
    public String imagePath;
    public String language;
    public int resultCode;
    public List<OcrRegion> regions = new ArrayList<>();
    public String text;
    public String translation;
    /** 1 once the translated text has been converted into the regions as one smooth result. */
    public int ocrType;
    /** The language of the translation once it has been smoothed into the regions (not parcelled). */
    public String translateLanguage;
    /** 1 when the translated picture is drawn by the text renderer's own render mode (not parcelled). */
    public int renderMode;
    /** The text lines' tilt in degrees (not parcelled). */
    public float textAngle;
    /** The side the text's top faces: "Up", "Right", "Down" or "Left"; null reads as "Up" (not parcelled). */
    public String direction;

    public static class OcrRegion implements Parcelable {
        public static final Creator<OcrRegion> CREATOR =
                new Creator<OcrRegion>() {
                    public OcrRegion createFromParcel(Parcel source) {
                        return new OcrRegion(source);
                    }

                    public OcrRegion[] newArray(int size) {
                        return new OcrRegion[size];
                    }
                };

        public String boundingBox;
        public String content;
        public String translatedContent;
        /** The paragraph that the region belongs to; regions of one paragraph share it. */
        public int paragraphId;

        public OcrRegion() {
        }

        public int describeContents() {
            return 0;
        }

        public String toString() {
            return "mBoundingBox:" + this.boundingBox + ",mContent:" + this.content + ",mTranContent:" + this.translatedContent;
        }

        /**
         * Write order must match the Parcel constructor's read order: bounding box, content,
         * translated content, then paragraph id.
         */
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.boundingBox);
            dest.writeString(this.content);
            dest.writeString(this.translatedContent);
            dest.writeInt(this.paragraphId);
        }

        protected OcrRegion(Parcel in) {
            this.boundingBox = in.readString();
            this.content = in.readString();
            this.translatedContent = in.readString();
            this.paragraphId = in.readInt();
        }
    }

    public int describeContents() {
        return 0;
    }

    private void readFromParcel(Parcel in) {
        this.resultCode = in.readInt();
        this.text = in.readString();
        this.translation = in.readString();
        this.language = in.readString();
        this.angle = in.readInt();
        this.imagePath = in.readString();
        // Regions always come back in a new list, never the instance held before the read.
        this.regions = new ArrayList();
        in.readTypedList(this.regions, OcrRegion.CREATOR);
        this.ocrType = in.readInt();
    }

    /**
     * Only the recognised text is shown; regions, translation and the other fields are left out.
     */
    public String toString() {
        return "OcrResult:" + this.text;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.resultCode);
        dest.writeString(this.text);
        dest.writeString(this.translation);
        dest.writeString(this.language);
        dest.writeInt(this.angle);
        dest.writeString(this.imagePath);
        // Regions follow the six scalar fields and come before the OCR type, which is where
        // readFromParcel expects them.
        dest.writeTypedList(this.regions);
        dest.writeInt(this.ocrType);
    }
}
