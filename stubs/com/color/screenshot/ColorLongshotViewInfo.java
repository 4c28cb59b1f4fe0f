// Stand-in for the older vendor OS's long-screenshot view info: whether a view can take part in a scrolling screenshot.
// It travels in a parcel as one int.
package com.color.screenshot;

import android.os.Parcel;

public class ColorLongshotViewInfo {
    private boolean unsupported;

    public ColorLongshotViewInfo() {
    }

    public ColorLongshotViewInfo(Parcel in) {
        readFromParcel(in);
    }

    public boolean isUnsupported() {
        return unsupported;
    }

    public void setUnsupported() {
        unsupported = true;
    }

    public void reset() {
        unsupported = false;
    }

    public void readFromParcel(Parcel in) {
        unsupported = in.readInt() != 0;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(unsupported ? 1 : 0);
    }
}
