/*
 * Wraps a device event from the eventhub SDK of the current platform, holding either an
 * older-platform event or a newer-platform event. DeviceEventBuilder sets the event type on a
 * platform-specific builder, and build() wraps the result in this class. The getters and
 * getEventType() read from the field that matches PlatformHelper.isOplus(), so a wrapper holding
 * the other platform's event fails with a NullPointerException there. As a Parcelable it can be
 * read back through CREATOR, but writeToParcel does not write the wrapped event.
 */
package com.heytap.addon.eventhub.sdk.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import platform.PlatformHelper;

public class DeviceEvent implements Parcelable {
    private com.coloros.eventhub.sdk.aidl.DeviceEvent colorEvent;
    private com.oplus.eventhub.sdk.aidl.DeviceEvent oplusEvent;

    /**
     * Returns null on the newer platform; EventRequestConfig calls this to unwrap events on the
     * older one.
     */
    public com.coloros.eventhub.sdk.aidl.DeviceEvent getColorEvent() {
        return colorEvent;
    }

    public com.oplus.eventhub.sdk.aidl.DeviceEvent getOplusEvent() {
        return oplusEvent;
    }

    /**
     * Collects the event type on the platform's builder; call the with methods first and build()
     * last.
     */
    public static class DeviceEventBuilder {
        private com.coloros.eventhub.sdk.aidl.DeviceEvent.Builder colorBuilder;
        private com.oplus.eventhub.sdk.aidl.DeviceEvent.Builder oplusBuilder;

        public DeviceEventBuilder() {
            if (PlatformHelper.isOplus()) {
                oplusBuilder = new com.oplus.eventhub.sdk.aidl.DeviceEvent.Builder();
            } else {
                colorBuilder = new com.coloros.eventhub.sdk.aidl.DeviceEvent.Builder();
            }
        }

        /**
         * Keeps only the given builder; since build() picks a builder by platform and not by which
         * one is set, the builder passed here must match the current platform.
         */
        public DeviceEventBuilder(
                com.coloros.eventhub.sdk.aidl.DeviceEvent.Builder colorBuilder) {
            this.colorBuilder = colorBuilder;
        }

        public DeviceEventBuilder(
                com.oplus.eventhub.sdk.aidl.DeviceEvent.Builder oplusBuilder) {
            this.oplusBuilder = oplusBuilder;
        }

        public DeviceEvent build() {
            if (PlatformHelper.isOplus()) {
                return new DeviceEvent(oplusBuilder.build());
            } else {
                return new DeviceEvent(colorBuilder.build());
            }
        }

        /**
         * Returns this so calls can be chained before build().
         */
        public DeviceEventBuilder withEventType(int type) {
            if (PlatformHelper.isOplus()) {
                oplusBuilder.setEventType(type);
                return this;
            } else {
                colorBuilder.setEventType(type);
                return this;
            }
        }

        /**
         * Sets the event type exactly as withEventType does.
         */
        public DeviceEventBuilder withEventTypeCompat(int type) {
            if (PlatformHelper.isOplus()) {
                oplusBuilder.setEventType(type);
                return this;
            } else {
                colorBuilder.setEventType(type);
                return this;
            }
        }
    }

    /**
     * Like getEventType(), reads from the field matching the platform, so the wrapped event must
     * belong to the current platform.
     */
    public int getEventStateType() {
        if (PlatformHelper.isOplus()) {
            return oplusEvent.getEventStateType();
        } else {
            return colorEvent.getEventStateType();
        }
    }

    public int getEventType() {
        if (PlatformHelper.isOplus()) {
            return oplusEvent.getEventType();
        } else {
            return colorEvent.getEventType();
        }
    }

    /**
     * Reads the event through the current platform's own Parcel constructor; CREATOR uses this
     * path.
     */
    public DeviceEvent(Parcel parcel) {
        if (PlatformHelper.isOplus()) {
            oplusEvent = new com.oplus.eventhub.sdk.aidl.DeviceEvent(parcel);
        } else {
            colorEvent = new com.coloros.eventhub.sdk.aidl.DeviceEvent(parcel);
        }
    }

    public DeviceEvent(com.coloros.eventhub.sdk.aidl.DeviceEvent colorEvent) {
        this.colorEvent = colorEvent;
    }

    public DeviceEvent(com.oplus.eventhub.sdk.aidl.DeviceEvent oplusEvent) {
        this.oplusEvent = oplusEvent;
    }

    public int describeContents() {
        return 0;
    }

    // Writes nothing to the parcel.
    public void writeToParcel(Parcel parcel, int flags) {

    }

    /**
     * Each createFromParcel call builds a new wrapper through the Parcel constructor.
     */
    public static final Parcelable.Creator<DeviceEvent> CREATOR = new Parcelable.Creator<DeviceEvent>() {

        public DeviceEvent createFromParcel(Parcel source) {
            return new DeviceEvent(source);
        }

        public DeviceEvent[] newArray(int size) {
            return new DeviceEvent[size];
        }
    };
}
