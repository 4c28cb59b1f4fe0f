/*
 * Entry for tag "camera_activity", id 1010, the highest id under that tag; createInstance builds a
 * new TranslateModule each time.
 */
package app.module.registry;

import com.oplus.scanner.ui.translate.TranslateModule;

import inject.InjectEntry;

import java.util.ArrayList;

public final class TranslateModuleProvider implements InjectEntry<TranslateModule> {

    @Override
    public int getId() {
        return 1010;
    }
    @Override
    public String getTag() {
        return "camera_activity";
    }
    @Override
    public TranslateModule createInstance() {
        return new TranslateModule();
    }
    public void addTo(ArrayList list) {
        // Appends the provider, not a module.
        list.add(this);
    }
}
