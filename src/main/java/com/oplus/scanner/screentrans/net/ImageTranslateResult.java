/*
 * Holds one image translation response: start and end times, OCR and translation costs, an angle
 * and the list of translated items. Every field has a plain getter and setter that store values as
 * given, with no checks or derived values.
 */
package com.oplus.scanner.screentrans.net;

import java.util.List;

public class ImageTranslateResult {

    private long mStartTime;
    private long mEndTime;
    private long mOcrCost;
    private long mTranslateCost;
    private float mAngle;
    /**
     * Stays null until setItems is called; the list reference is stored and returned without
     * copying.
     */
    private List<ImageTranslateResultItem> mItems;

    public float getAngle() {
        return mAngle;
    }

    public long getEndTime() {
        return mEndTime;
    }

    public List<ImageTranslateResultItem> getItems() {
        return mItems;
    }

    public long getOcrCost() {
        return mOcrCost;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public long getTranslateCost() {
        return mTranslateCost;
    }

    public void setAngle(float angle) {
        mAngle = angle;
    }

    public void setEndTime(long endTime) {
        mEndTime = endTime;
    }

    public void setItems(List<ImageTranslateResultItem> items) {
        mItems = items;
    }

    public void setOcrCost(long ocrCost) {
        mOcrCost = ocrCost;
    }

    public void setStartTime(long startTime) {
        mStartTime = startTime;
    }

    public void setTranslateCost(long translateCost) {
        mTranslateCost = translateCost;
    }

}
