/*
 * Entry for tag "camera_activity", id 1001, the lowest id under that tag; each createInstance call
 * yields a new PreviewModule.
 */
package app.module.registry;

import com.oplus.scanner.ui.preview.PreviewModule;

import inject.InjectEntry;

import java.util.ArrayList;

public final class PreviewModuleProvider implements InjectEntry<PreviewModule> {

    @Override
    public int getId() {
        return 1001;
    }
    @Override
    public String getTag() {
        return "camera_activity";
    }
    @Override
    public PreviewModule createInstance() {
        return new PreviewModule();
    }
    public void addTo(ArrayList list) {
        // Adds the provider, not a PreviewModule.
        list.add(this);
    }
}
