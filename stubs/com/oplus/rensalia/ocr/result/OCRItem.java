// Stand-in for the on-device OCR SDK's recognised text item: its text, angle, and corner
// polygons (x0,y0 .. x3,y3) of the item, of each character and of its paragraph.
package com.oplus.rensalia.ocr.result;

public class OCRItem {
    public int angle;
    public String text = "";
    public double[] rect = new double[0];
    public double[] polygon = new double[0];
    public double[] probabilities = new double[0];
    public double[][] charBoxes = new double[0][];
    public double[][] charBoxesRect = new double[0][];
    public int itemId = -1;
    public int paragraphNo;
    /** 1 when the item is the last one of its text line. */
    public int isEndOfLine;
    public double[] paragraphPolygon = new double[0];
}
