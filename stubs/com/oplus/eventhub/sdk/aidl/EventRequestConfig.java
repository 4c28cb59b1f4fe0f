// Stand-in for the newer vendor OS's event hub request: the device events an app asks to hear of, parcelled as a count
// and the events.
package com.oplus.eventhub.sdk.aidl;

import android.os.Parcel;
import android.util.ArraySet;

import java.util.HashSet;

public class EventRequestConfig {
    private final ArraySet<DeviceEvent> events;

    public EventRequestConfig(ArraySet<DeviceEvent> events) {
        this.events = events;
    }

    public EventRequestConfig(Parcel parcel) {
        events = new ArraySet<>();
        int count = parcel.readInt();
        for (int i = 0; i < count; i++) {
            events.add(new DeviceEvent(parcel));
        }
    }

    /** The event types asked for. */
    public HashSet<Integer> getAllEvents() {
        HashSet<Integer> types = new HashSet<>();
        for (DeviceEvent event : events) {
            types.add(event.getEventType());
        }
        return types;
    }

    public ArraySet<DeviceEvent> getDeviceEventSet() {
        return events;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(events.size());
        for (DeviceEvent event : events) {
            event.writeToParcel(parcel);
        }
    }
}
