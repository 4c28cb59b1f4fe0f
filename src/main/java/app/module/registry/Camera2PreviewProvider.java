/*
 * Entry for tag "camera_preview", id 1; each createInstance call builds a fresh
 * Camera2PreviewImpl.
 */
package app.module.registry;

import com.oplus.scanner.ui.preview.camera_2.Camera2PreviewImpl;

import inject.InjectEntry;

import java.util.ArrayList;

public final class Camera2PreviewProvider implements InjectEntry<Camera2PreviewImpl> {

    @Override
    public int getId() {
        return 1;
    }
    @Override
    public String getTag() {
        return "camera_preview";
    }
    @Override
    public Camera2PreviewImpl createInstance() {
        return new Camera2PreviewImpl();
    }
    /**
     * Adds the provider itself rather than a preview, and a repeated call adds it again because
     * nothing checks for duplicates.
     */
    public void addTo(ArrayList list) {
        list.add(this);
    }
}
