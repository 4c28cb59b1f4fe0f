/*
 * Describes one recognized text region in an image translation: the source text and its
 * translation, corner points for the region and for the paragraph that holds it, a paragraph
 * number, and background and text colors as int arrays. Fields are public and also have plain
 * getters and setters, so the object can be filled either way.
 */
package com.coloros.ocrscanner.repository.net.entity;

public class ImageTranslateResultItem {
    public String sourceText;
    public String translateText;
    public Coordinate coordinates;
    /**
     * Corners of the whole paragraph containing this region, as opposed to coordinates, which
     * cover only this region.
     */
    public Coordinate paragraphCoordinates;
    /**
     * Items that share this number belong to the same paragraph.
     */
    public int paragraphNo;
    /**
     * Colors are kept as raw int arrays exactly as received; their length and channel order are
     * not checked here.
     */
    public int[] backgroundColor;
    public int[] textColor;

    public Coordinate getCoordinates() {
        return coordinates;
    }

    public String getSourceText() {
        return sourceText;
    }

    public int[] getTextColor() {
        return textColor;
    }

    public String getTranslateText() {
        return translateText;
    }

    public Coordinate getParagraphCoordinates() {
        return paragraphCoordinates;
    }

    public int[] getBackgroundColor() {
        return backgroundColor;
    }

    public int getParagraphNo() {
        return paragraphNo;
    }

    public void setBackgroundColor(int[] backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    /**
     * setCoordinates
     *
     * @param coordinates Coordinate
     */
    public void setCoordinates(Coordinate coordinates) {
        this.coordinates = coordinates;
    }

    public void setParagraphCoordinates(Coordinate paragraphCoordinates) {
        this.paragraphCoordinates = paragraphCoordinates;
    }

    public void setParagraphNo(int paragraphNo) {
        this.paragraphNo = paragraphNo;
    }

    /**
     * setSourceText
     *
     * @param sourceText String
     */
    public void setSourceText(String sourceText) {
        this.sourceText = sourceText;
    }

    public void setTextColor(int[] textColor) {
        this.textColor = textColor;
    }

    public void setTranslateText(String translateText) {
        this.translateText = translateText;
    }
}
