/*
 * Entry for tag "camera_activity", id 1004; each createInstance call returns a new TorchModule.
 */
package app.module.registry;

import com.oplus.scanner.ui.main.torch.TorchModule;

import inject.InjectEntry;

import java.util.ArrayList;

public final class TorchModuleProvider implements InjectEntry<TorchModule> {

    @Override
    public int getId() {
        return 1004;
    }
    @Override
    public String getTag() {
        return "camera_activity";
    }
    @Override
    public TorchModule createInstance() {
        return new TorchModule();
    }
    public void addTo(ArrayList list) {
        // Adds the provider itself, and the raw list takes it without a type check.
        list.add(this);
    }
}
