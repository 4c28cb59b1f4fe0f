/*
 * Holds the four corners of a region as int arrays. The public fields and the getter and setter
 * pairs store and return the same array references, so changing an array in place shows through
 * every holder. No length or null check is made.
 */
package com.oplus.scanner.screentrans.business;

public class Coordinate {

    public int[] upperLeftCorner;
    public int[] upperRightCorner;
    public int[] lowerLeftCorner;
    public int[] lowerRightCorner;

    public int[] getLowerLeftCorner() {
        return lowerLeftCorner;
    }

    public int[] getLowerRightCorner() {
        return lowerRightCorner;
    }

    public int[] getUpperLeftCorner() {
        return upperLeftCorner;
    }

    public int[] getUpperRightCorner() {
        return upperRightCorner;
    }

    public void setLowerLeftCorner(int[] lowerLeftCorner) {
        this.lowerLeftCorner = lowerLeftCorner;
    }

    public void setLowerRightCorner(int[] lowerRightCorner) {
        this.lowerRightCorner = lowerRightCorner;
    }

    public void setUpperLeftCorner(int[] upperLeftCorner) {
        this.upperLeftCorner = upperLeftCorner;
    }

    public void setUpperRightCorner(int[] upperRightCorner) {
        this.upperRightCorner = upperRightCorner;
    }

}
