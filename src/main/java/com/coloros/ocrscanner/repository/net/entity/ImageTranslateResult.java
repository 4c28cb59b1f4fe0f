/*
 * Holds the outcome of translating an image: a rotation angle, start and end times, OCR and
 * translation costs, and the list of recognized text regions. A plain bean with no logic; angle
 * and items are public fields, while the timings are reachable only through their accessors.
 */
package com.coloros.ocrscanner.repository.net.entity;

import java.util.List;

public class ImageTranslateResult {
    public float angle;
    private long startTime;
    private long endTime;
    private long ocrCost;
    private long translateCost;
    /**
     * Null until it is set or filled by a mapper; getItems returns this same list, so changes
     * through it affect this result.
     */
    public List<ImageTranslateResultItem> items;

    public float getAngle() {
        return angle;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * getEndTime
     *
     * @return endTime
     */
    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getOcrCost() {
        return ocrCost;
    }

    public void setOcrCost(long ocrCost) {
        this.ocrCost = ocrCost;
    }

    public long getTranslateCost() {
        return translateCost;
    }

    public void setTranslateCost(long translateCost) {
        this.translateCost = translateCost;
    }

    public List<ImageTranslateResultItem> getItems() {
        return items;
    }

    /**
     * setItems
     *
     * @param items ImageTranslateResultItem
     */
    public void setItems(
            List<ImageTranslateResultItem> items) {
        this.items = items;
    }
}
