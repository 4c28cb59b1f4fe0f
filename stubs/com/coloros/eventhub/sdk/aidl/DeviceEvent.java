// Stand-in for the older vendor OS's event hub device event: an event type and its state, parcelled as two ints. A
// stock device has no event hub, so no event is ever delivered.
package com.coloros.eventhub.sdk.aidl;

import android.os.Parcel;

public class DeviceEvent {
    private final int eventType;
    private final int eventStateType;

    private DeviceEvent(int eventType, int eventStateType) {
        this.eventType = eventType;
        this.eventStateType = eventStateType;
    }

    public DeviceEvent(Parcel parcel) {
        this(parcel.readInt(), parcel.readInt());
    }

    public int getEventType() {
        return eventType;
    }

    public int getEventStateType() {
        return eventStateType;
    }

    void writeToParcel(Parcel parcel) {
        parcel.writeInt(eventType);
        parcel.writeInt(eventStateType);
    }

    public static class Builder {
        private int eventType;

        public Builder setEventType(int eventType) {
            this.eventType = eventType;
            return this;
        }

        public DeviceEvent build() {
            return new DeviceEvent(eventType, 0);
        }
    }
}
