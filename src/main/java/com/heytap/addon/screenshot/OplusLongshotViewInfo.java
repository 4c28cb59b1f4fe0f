/*
 * Wraps either the newer Oplus or the older Color long-screenshot view info object as a
 * Parcelable. Every delegating method picks its target with VersionUtils.isApiSupported(): the
 * Oplus object when that returns true, otherwise the Color object. The Parcel constructor and
 * CREATOR use the same check, so data written by writeToParcel is read back by the matching
 * backing type. Only the field the constructor filled is non-null.
 */
package com.heytap.addon.screenshot;

import android.os.Parcel;
import android.os.Parcelable;

import com.color.screenshot.ColorLongshotViewInfo;

import util.VersionUtils;

public class OplusLongshotViewInfo implements Parcelable {
    /**
     * Rebuilds instances through the Parcel constructor, which chooses the backing type with the
     * same version check that writeToParcel used.
     */
    public static final Creator<OplusLongshotViewInfo> CREATOR = new Creator<OplusLongshotViewInfo>() {
        public OplusLongshotViewInfo createFromParcel(Parcel in) {
            return new OplusLongshotViewInfo(in);
        }

        public OplusLongshotViewInfo[] newArray(int size) {
            return new OplusLongshotViewInfo[size];
        }
    };
    /**
     * Filled by the Color constructor, or by the no-arg or Parcel constructors when the version
     * check returns false; otherwise it stays null.
     */
    private ColorLongshotViewInfo colorInfo;
    private com.oplus.screenshot.OplusLongshotViewInfo oplusInfo;

    /**
     * Only colorInfo is set here, and the delegating methods choose their field from the version
     * check rather than from which field is set, so this wrapper works only where that check
     * returns false.
     */
    public OplusLongshotViewInfo(ColorLongshotViewInfo colorInfo) {
        this.colorInfo = colorInfo;
    }

    public ColorLongshotViewInfo getColorInfo() {
        return colorInfo;
    }

    public com.oplus.screenshot.OplusLongshotViewInfo getOplusInfo() {
        return oplusInfo;
    }

    public boolean isUnsupported() {
        if (VersionUtils.isApiSupported()) {
            return oplusInfo.isUnsupported();
        } else {
            return colorInfo.isUnsupported();
        }
    }

    public void readFromParcel(Parcel in) {
        if (VersionUtils.isApiSupported()) {
            oplusInfo.readFromParcel(in);
        } else {
            colorInfo.readFromParcel(in);
        }
    }

    public int describeContents() {
        if (VersionUtils.isApiSupported()) {
            return oplusInfo.describeContents();
        } else {
            return colorInfo.describeContents();
        }
    }

    public void reset() {
        if (VersionUtils.isApiSupported()) {
            oplusInfo.reset();
        } else {
            colorInfo.reset();
        }
    }

    public void setUnsupported() {
        if (VersionUtils.isApiSupported()) {
            oplusInfo.setUnsupported();
        } else {
            colorInfo.setUnsupported();
        }
    }

    /**
     * Writes only the backing object's own data; the wrapper adds nothing to the parcel.
     */
    public void writeToParcel(Parcel dest, int flags) {
        if (VersionUtils.isApiSupported()) {
            oplusInfo.writeToParcel(dest, flags);
        } else {
            colorInfo.writeToParcel(dest, flags);
        }
    }

    /**
     * Only oplusInfo is set here, so this wrapper works only where the version check returns true.
     */
    public OplusLongshotViewInfo(com.oplus.screenshot.OplusLongshotViewInfo info) {
        this.oplusInfo = info;
    }

    /**
     * Creates an empty backing object of whichever type the version check selects.
     */
    public OplusLongshotViewInfo() {
        if (VersionUtils.isApiSupported()) {
            this.oplusInfo = new com.oplus.screenshot.OplusLongshotViewInfo();
        } else {
            this.colorInfo = new ColorLongshotViewInfo();
        }
    }

    public OplusLongshotViewInfo(Parcel in) {
        if (VersionUtils.isApiSupported()) {
            this.oplusInfo = new com.oplus.screenshot.OplusLongshotViewInfo(in);
        } else {
            this.colorInfo = new ColorLongshotViewInfo(in);
        }
    }

}
