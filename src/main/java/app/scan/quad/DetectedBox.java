package app.scan.quad;

/**
 * One translated text block to draw over a picture: its four corners (tl, tr, br, bl), the text,
 * its language, the paragraph it belongs to and the page angle. The renderer reads the text colour
 * from charWidths and the background colour from charHeights (three RGB values each; null lets
 * the renderer take them from the picture), and prefers the paragraph's corners (adjustedPoints)
 * when it merges the blocks of one paragraph.
 */
public class DetectedBox {
    public int[][] points;
    public String text;
    public String language;
    public int groupId;
    public float angle;
    public int[] charWidths;
    public int[] charHeights;
    public int[][] adjustedPoints;

    public DetectedBox(int[][] points, String text, String language, int groupId, float angle,
                       int[] textColor, int[] backgroundColor) {
        this(points, text, language, groupId, angle, textColor, backgroundColor, null);
    }

    public DetectedBox(int[][] points, String text, String language, int groupId, float angle,
                       int[] textColor, int[] backgroundColor, int[][] adjustedPoints) {
        this.points = points;
        this.text = text;
        this.language = language;
        this.groupId = groupId;
        this.angle = angle;
        this.charWidths = textColor;
        this.charHeights = backgroundColor;
        this.adjustedPoints = adjustedPoints;
    }
}
