/*
 * Holds four corner points of a region as int arrays, one per corner. Public fields and matching
 * getters and setters let a JSON mapper fill it either through fields or through accessors.
 */
package com.coloros.ocrscanner.repository.net.entity;

public class Coordinate {
    /**
     * Arrays are stored and returned by reference, and their length is not checked here.
     */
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
