// Stand-in for the Alipay "inside" SDK (not served by any registry): a location that the host reports.
package com.alipay.android.phone.inside.commonbiz.ids.model;

public final class LocationInfo {
    private final double accuracy;
    private final double altitude;
    private final double latitude;
    private final double longitude;
    private final long time;

    public LocationInfo(double accuracy, double altitude, double latitude, double longitude, long time) {
        this.accuracy = accuracy;
        this.altitude = altitude;
        this.latitude = latitude;
        this.longitude = longitude;
        this.time = time;
    }

    public double getAccuracy() {
        return accuracy;
    }

    public double getAltitude() {
        return altitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public long getTime() {
        return time;
    }
}
