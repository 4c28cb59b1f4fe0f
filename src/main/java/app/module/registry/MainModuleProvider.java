/*
 * Entry for tag "camera_activity", id 1005; createInstance builds a new MainModule each time.
 */
package app.module.registry;

import com.oplus.scanner.ui.main.MainModule;

import inject.InjectEntry;

import java.util.ArrayList;

public final class MainModuleProvider implements InjectEntry<MainModule> {

    @Override
    public int getId() {
        return 1005;
    }
    @Override
    public String getTag() {
        return "camera_activity";
    }
    @Override
    public MainModule createInstance() {
        return new MainModule();
    }
    public void addTo(ArrayList list) {
        // Each call appends this same provider object, so repeated calls leave repeated entries.
        list.add(this);
    }
}
