/*
 * Wraps the eventhub request config of the current platform, built from a set of DeviceEvent
 * wrappers or read from a Parcel. The ArraySet constructor unwraps each event to the platform's
 * own event type before building the platform config, and getDeviceEvents() does the reverse,
 * wrapping each platform event again. The Parcelable methods delegate to the wrapped config, so a
 * parcel written by writeToParcel is read back by the Parcel constructor on the same platform.
 * Every method picks the field through PlatformHelper.isOplus(), and only that field is ever set.
 */
package com.heytap.addon.eventhub.sdk.aidl;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.ArraySet;

import androidx.annotation.RequiresApi;

import platform.PlatformHelper;

import java.util.HashSet;
import java.util.Iterator;

public class EventRequestConfig implements Parcelable {
    private com.coloros.eventhub.sdk.aidl.EventRequestConfig colorConfig;
    private com.oplus.eventhub.sdk.aidl.EventRequestConfig oplusConfig;

    /**
     * Returns null on the newer platform, where only oplusConfig is set.
     */
    public com.coloros.eventhub.sdk.aidl.EventRequestConfig getColorConfig() {
        return colorConfig;
    }

    public com.oplus.eventhub.sdk.aidl.EventRequestConfig getOplusConfig() {
        return oplusConfig;
    }

    /**
     * Each wrapper is unwrapped through the getter for the current platform; a wrapper built for
     * the other platform gives null, and that null is added to the set.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public EventRequestConfig(ArraySet<DeviceEvent> eventSet) {
        if (PlatformHelper.isOplus()) {
            // Built as a new set, so later changes to eventSet do not reach the config.
            final ArraySet<com.oplus.eventhub.sdk.aidl.DeviceEvent> set = new ArraySet<>();
            for (DeviceEvent event : eventSet) {
                set.add(event.getOplusEvent());
            }
            oplusConfig = new com.oplus.eventhub.sdk.aidl.EventRequestConfig(set);
        } else {
            final ArraySet<com.coloros.eventhub.sdk.aidl.DeviceEvent> set = new ArraySet<>();
            for (DeviceEvent event : eventSet) {
                set.add(event.getColorEvent());
            }
            colorConfig = new com.coloros.eventhub.sdk.aidl.EventRequestConfig(set);
        }
    }

    /**
     * Returns the backend's set directly, with no copy made here.
     */
    public HashSet<Integer> getAllEvents() {
        if (PlatformHelper.isOplus()) {
            return oplusConfig.getAllEvents();
        } else {
            return colorConfig.getAllEvents();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public ArraySet<DeviceEvent> getDeviceEvents() {
        if (PlatformHelper.isOplus()) {
            final ArraySet<DeviceEvent> set = new ArraySet<>();
            Iterator iterator = oplusConfig.getDeviceEventSet().iterator();
            while (iterator.hasNext()) {
                // The raw iterator needs this cast back to the platform event type before
                // wrapping.
                set.add(new DeviceEvent((com.oplus.eventhub.sdk.aidl.DeviceEvent) iterator.next()));
            }
            return set;
        } else {
            final ArraySet<DeviceEvent> set = new ArraySet<>();
            Iterator iterator = colorConfig.getDeviceEventSet().iterator();
            while (iterator.hasNext()) {
                set.add(new DeviceEvent((com.coloros.eventhub.sdk.aidl.DeviceEvent) iterator.next()));
            }
            return set;
        }
    }

    public int describeContents() {
        if (PlatformHelper.isOplus()) {
            return oplusConfig.describeContents();
        } else {
            return colorConfig.describeContents();
        }
    }

    /**
     * Delegates the whole write to the platform config, so the parcel layout is the backend's own,
     * and the Parcel constructor below reads it back.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        if (PlatformHelper.isOplus()) {
            oplusConfig.writeToParcel(parcel, flags);
        } else {
            colorConfig.writeToParcel(parcel, flags);
        }
    }

    /**
     * Reads with the current platform's config type; a parcel written by the other platform's
     * config is not expected here.
     */
    public EventRequestConfig(Parcel parcel) {
        if (PlatformHelper.isOplus()) {
            oplusConfig = new com.oplus.eventhub.sdk.aidl.EventRequestConfig(parcel);
        } else {
            colorConfig = new com.coloros.eventhub.sdk.aidl.EventRequestConfig(parcel);
        }
    }

    /**
     * Each createFromParcel call builds a new wrapper through the Parcel constructor.
     */
    public static final Parcelable.Creator<EventRequestConfig> CREATOR =
            new Parcelable.Creator<EventRequestConfig>() {

                public EventRequestConfig createFromParcel(Parcel source) {
                    return new EventRequestConfig(source);
                }

                public EventRequestConfig[] newArray(int size) {
                    return new EventRequestConfig[size];
                }
            };
}
