/*
 * Entry for tag "camera_preview", id 0, building a new BrimeTraPreviewImpl on each createInstance
 * call.
 */
package app.module.registry;

import com.oplus.scanner.ui.preview.camera_unit.BrimeTraPreviewImpl;

import inject.InjectEntry;

import java.util.ArrayList;

public final class BrimeTraPreviewProvider implements InjectEntry<BrimeTraPreviewImpl> {

    @Override
    public int getId() {
        // Camera2PreviewProvider has the same tag with id 1, so only this id separates the two
        // entries.
        return 0;
    }
    @Override
    public String getTag() {
        return "camera_preview";
    }
    @Override
    public BrimeTraPreviewImpl createInstance() {
        return new BrimeTraPreviewImpl();
    }
    public void addTo(ArrayList list) {
        list.add(this);
    }
}
