// Stand-in for the text-render SDK's RenderData (the SDK is not served here): one translated line
// to draw over a picture, with the four corners of the source text in picture coordinates.
package com.quabenex.textrender;

public class RenderData {
    /** Four [x, y] corners: top-left, top-right, bottom-right, bottom-left. */
    public final int[][] bounding;
    public final String text;
    public final String language;
    public final String sourceText;
    /** Text size in pixels; 0 fits the text to the box. */
    public final float textSize;
    /** Colours to use; null takes them from the picture. */
    public final Integer textColor;
    public final Integer backgroundColor;

    public RenderData(int[][] bounding, String text, String language, String sourceText, float textSize,
                      Integer textColor, Integer backgroundColor) {
        this.bounding = bounding;
        this.text = text;
        this.language = language;
        this.sourceText = sourceText;
        this.textSize = textSize;
        this.textColor = textColor;
        this.backgroundColor = backgroundColor;
    }
}
