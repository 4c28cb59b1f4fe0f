/*
 * Entry for tag "main_photo", id 0; createInstance returns a new MainPhotoModule on each call.
 */
package app.module.registry;

import com.oplus.scanner.ui.main.MainPhotoModule;

import inject.InjectEntry;

import java.util.ArrayList;

public final class MainPhotoModuleProvider implements InjectEntry<MainPhotoModule> {

    @Override
    public int getId() {
        return 0;
    }
    @Override
    public String getTag() {
        return "main_photo";
    }
    @Override
    public MainPhotoModule createInstance() {
        return new MainPhotoModule();
    }
    public void addTo(ArrayList list) {
        // Appends this provider itself, so calling twice leaves two entries.
        list.add(this);
    }
}
