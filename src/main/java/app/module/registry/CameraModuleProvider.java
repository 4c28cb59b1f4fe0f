/*
 * Entry for tag "camera_activity", id 1007, whose createInstance returns a new ScanGuideFeature
 * each time it is called.
 */
package app.module.registry;

import app.documentscanner.ScanGuideFeature;

import inject.InjectEntry;

import java.util.ArrayList;

public final class CameraModuleProvider implements InjectEntry<ScanGuideFeature> {

    @Override
    public int getId() {
        // Ids under this tag run from 1001 to 1010 across the providers shown, with gaps.
        return 1007;
    }
    @Override
    public String getTag() {
        return "camera_activity";
    }
    @Override
    public ScanGuideFeature createInstance() {
        return new ScanGuideFeature();
    }
    public void addTo(ArrayList list) {
        list.add(this);
    }
}
