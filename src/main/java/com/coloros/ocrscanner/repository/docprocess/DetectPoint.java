/*
 * Carries one 2D float point through a Parcel: writeToParcel writes coordX and then coordY, and
 * the Parcel constructor, reached through CREATOR, reads them back in that same order.
 */
package com.coloros.ocrscanner.repository.docprocess;

import android.os.Parcel;
import android.os.Parcelable;

public class DetectPoint implements Parcelable {
    public float coordX;
    public float coordY;
    /**
     * Android looks up this public static field by the name CREATOR to rebuild instances from a
     * Parcel.
     */
    public static final Parcelable.Creator<DetectPoint> CREATOR =
            new Parcelable.Creator<DetectPoint>() {
                @Override
                public DetectPoint createFromParcel(Parcel parcel) {
                    return new DetectPoint(parcel);
                }

                @Override
                public DetectPoint[] newArray(int size) {
                    return new DetectPoint[size];
                }
            };

    /**
     * Both coordinates start at 0.
     */
    public DetectPoint() {}

    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeFloat(coordX);
        parcel.writeFloat(coordY);
    }

    public DetectPoint(float x, float y) {
        coordX = x;
        coordY = y;
    }

    /**
     * The read order must mirror writeToParcel, or the x and y values come back swapped.
     */
    protected DetectPoint(Parcel parcel) {
        coordX = parcel.readFloat();
        coordY = parcel.readFloat();
    }
}
