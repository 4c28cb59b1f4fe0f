/*
 * Carries a place's address text, latitude, longitude, coordinate type and poiName, all as
 * strings, and moves them across processes through Parcel. writeToParcel, the Parcel constructor
 * and readFromParcel all use the same five-field order, which must stay in step or values land in
 * the wrong field. equals and hashCode cover the same five fields, so equal instances hash alike.
 */
package com.oplus.travelengine.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * 地址信息，包含经纬信息
 *
 */
public class AddressInfo implements Parcelable {
    String address;
    String latitude;
    String longitude;
    /**
     * Holds "gcj02" only for instances made with the no-argument constructor; both parcel readers
     * overwrite it with whatever was written, null included.
     */
    String coordType = "gcj02";
    String poiName;

    public AddressInfo() {

    }

    protected AddressInfo(Parcel in) {
        address = in.readString();
        latitude = in.readString();
        longitude = in.readString();
        coordType = in.readString();
        poiName = in.readString();
    }

    public static final Creator<AddressInfo> CREATOR = new Creator<AddressInfo>() {
        @Override
        public AddressInfo createFromParcel(Parcel in) {
            return new AddressInfo(in);
        }

        @Override
        public AddressInfo[] newArray(int size) {
            return new AddressInfo[size];
        }
    };

    public String getAddress() {
        return address;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getCoordType() {
        return coordType;
    }

    public String getPoiName() {
        return poiName;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setCoordType(String coordType) {
        this.coordType = coordType;
    }

    public void setPoiName(String poiName) {
        this.poiName = poiName;
    }

    /**
     * A pair counts as valid only when both strings are longer than five characters: "39.9042"
     * with "116.4074" passes, but "39.9" fails. The content is never parsed. A null latitude
     * throws NullPointerException, and so does a null longitude once latitude passes.
     */
    public boolean latLngInvalid(){
        return latitude.length()>5&&longitude.length()>5?false:true;
    }

    /**
     * Cuts the address before its first full-width "（" only when the address also contains "…", so
     * "Main St…（North Gate）" becomes "Main St…". A null address, or one lacking either character,
     * is left as it is.
     */
    public void filterAddress() {
        if (address != null && address.contains("…") && address.contains("（")) {
            address = address.substring(0, address.indexOf("（"));
        }
    }

    /**
     * Refills this existing instance in place, using the same read order as the Parcel
     * constructor.
     */
    public void readFromParcel(Parcel source) {
        this.address = source.readString();
        this.latitude = source.readString();
        this.longitude = source.readString();
        this.coordType = source.readString();
        this.poiName = source.readString();
    }

    @Override
    public String toString() {
        return "AddressInfo{" +
                "address='" + address + '\'' +
                ", latitude='" + latitude + '\'' +
                ", longitude='" + longitude + '\'' +
                ", coordType='" + coordType + '\'' +
                ", poiName='" + poiName + '\'' +
                '}';
    }

    /**
     * Compares field by field with Objects.equals, so two nulls match; any AddressInfo, a subclass
     * included, can compare equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof AddressInfo) {
            AddressInfo info = (AddressInfo) obj;
            return Objects.equals(this.address, info.address) && Objects.equals(this.latitude, info.latitude) &&
                    Objects.equals(this.longitude, info.longitude) && Objects.equals(this.coordType, info.coordType)
                    && Objects.equals(this.poiName, info.poiName);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(address, latitude, longitude, coordType, poiName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(address);
        dest.writeString(latitude);
        dest.writeString(longitude);
        dest.writeString(coordType);
        dest.writeString(poiName);
    }
}
