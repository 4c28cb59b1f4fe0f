/*
 * Holds one downloadable resource's identifier, versions and download progress, and moves it
 * across Parcel boundaries. The Parcel constructor must read the eight fields in exactly the order
 * writeToParcel writes them, so a new field has to be added at the same position in both. The copy
 * constructor duplicates each field, sharing only the immutable busCode string.
 */
package com.valberen.sau.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 更新信息
 *
 */
public class DataresUpdateInfo implements Parcelable {

    /**
     * 下载资源唯一标识
     */
    public String busCode;
    /**
     * 本地资源版本
     */
    public int currentVersion;
    /**
     * 最新资源版本
     */
    public int newVersion;

    /**
     * 资源大小
     */
    public long totalSize;
    /**
     * 已下载大小
     */
    public long currentSize;
    /**
     * 下载速度
     */
    public long downloadSpeed;
    /**
     * 下载状态
     */
    public int downloadStatus = -1;

    public int flag;

    /**
     * Leaves downloadStatus at -1, the numeric fields at 0 and busCode null.
     */
    public DataresUpdateInfo() {
    }

    protected DataresUpdateInfo(Parcel in) {
        busCode = in.readString();
        currentVersion = in.readInt();
        newVersion = in.readInt();
        // currentSize comes before totalSize here and in writeToParcel; both are longs, so
        // changing the order on just one side would silently exchange the values rather than fail.
        currentSize = in.readLong();
        totalSize = in.readLong();
        downloadSpeed = in.readLong();
        downloadStatus = in.readInt();
        flag = in.readInt();
    }

    public DataresUpdateInfo(DataresUpdateInfo dataresUpdateInfo) {
        busCode = dataresUpdateInfo.busCode;
        currentVersion = dataresUpdateInfo.currentVersion;
        newVersion = dataresUpdateInfo.newVersion;
        totalSize = dataresUpdateInfo.totalSize;
        currentSize = dataresUpdateInfo.currentSize;
        downloadSpeed = dataresUpdateInfo.downloadSpeed;
        downloadStatus = dataresUpdateInfo.downloadStatus;
        flag = dataresUpdateInfo.flag;
    }

    @Override
    public int describeContents() {
        // Zero because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public String toString() {
        return "busCode=" + busCode
                + ", currentVersion=" + currentVersion
                + ", newVersion=" + newVersion
                + ", currentSize=" + currentSize
                + ", downloadSpeed=" + downloadSpeed
                + ", downloadStatus=" + downloadStatus
                + ", flag=" + flag;
    }

    /**
     * createFromParcel delegates to the protected Parcel constructor, so the read order is kept in
     * one place.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public DataresUpdateInfo createFromParcel(Parcel in) {
            return new DataresUpdateInfo(in);
        }

        @Override
        public DataresUpdateInfo[] newArray(int size) {
            return new DataresUpdateInfo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(busCode);
        dest.writeInt(currentVersion);
        dest.writeInt(newVersion);
        dest.writeLong(currentSize);
        dest.writeLong(totalSize);
        dest.writeLong(downloadSpeed);
        dest.writeInt(downloadStatus);
        dest.writeInt(flag);
    }
}
