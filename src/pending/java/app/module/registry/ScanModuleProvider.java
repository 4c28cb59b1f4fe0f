package app.module.registry;

import app.lifecycle3.ScanModule;

import inject.InjectEntry;

import java.util.ArrayList;

/**
 * Registered under the MainPage tag with id 5, alongside the page fragment providers.
 */
public final class ScanModuleProvider implements InjectEntry<ScanModule> {

    @Override
    public int getId() {
        return 5;
    }

    @Override
    public String getTag() {
        return "MainPage";
    }

    @Override
    public ScanModule createInstance() {
        return new ScanModule();
    }

    public void addTo(ArrayList list) {
        list.add(this);
    }
}
