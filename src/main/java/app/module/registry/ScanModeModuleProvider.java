/*
 * Entry for tag "camera_activity", id 1009; createInstance returns a new ActivityLifecycleTracker
 * per call.
 */
package app.module.registry;

import app.lifecycle3.ActivityLifecycleTracker;

import inject.InjectEntry;

import java.util.ArrayList;

public final class ScanModeModuleProvider implements InjectEntry<ActivityLifecycleTracker> {

    @Override
    public int getId() {
        return 1009;
    }
    @Override
    public String getTag() {
        return "camera_activity";
    }
    @Override
    public ActivityLifecycleTracker createInstance() {
        return new ActivityLifecycleTracker();
    }
    public void addTo(ArrayList list) {
        // As in the other providers, the entry adds itself, and repeated calls add it more than
        // once.
        list.add(this);
    }
}
