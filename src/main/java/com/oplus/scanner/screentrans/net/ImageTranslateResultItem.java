/*
 * Describes one translated text region: its source and translated strings, text and background
 * colors as int arrays, a Coordinate box for the text, another box for its paragraph, and a
 * paragraph number. Fields are public and can also be reached through getters and setters, which
 * assign or return references as they are.
 */
package com.oplus.scanner.screentrans.net;

import com.oplus.scanner.screentrans.business.Coordinate;

public class ImageTranslateResultItem {

    public int[] backgroundColor;
    public Coordinate coordinates;
    public Coordinate paragraphCoordinates;
    public String sourceText;
    public int[] textColor;
    public String translateText;
    /**
     * Defaults to 0 when never set, so a value of 0 cannot tell an unset number apart from a real
     * paragraph 0.
     */
    public int paragraphNo;

    public int[] getBackgroundColor() {
        return backgroundColor;
    }

    public Coordinate getCoordinates() {
        return coordinates;
    }

    public Coordinate getParagraphCoordinates() {
        return paragraphCoordinates;
    }

    public int getParagraphNo() {return paragraphNo;}

    public String getSourceText() {
        return sourceText;
    }

    public int[] getTextColor() {
        return textColor;
    }

    public String getTranslateText() {
        return translateText;
    }

    public void setBackgroundColor(int[] backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setCoordinates(Coordinate coordinates) {
        this.coordinates = coordinates;
    }

    public void setParagraphCoordinates(Coordinate paragraphCoordinates) {
        this.paragraphCoordinates = paragraphCoordinates;
    }

    public void setParagraphNo(int paragraphNo) {this.paragraphNo = paragraphNo;}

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
