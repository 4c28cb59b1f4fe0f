package app.module.registry;

import app.lifecycle2.ViewModule;

import inject.InjectEntry;

import java.util.ArrayList;

/**
 * MainPage tag, id 6; each createInstance call returns a new ViewModule.
 */
public final class ViewModuleProvider implements InjectEntry<ViewModule> {

    @Override
    public int getId() {
        return 6;
    }

    @Override
    public String getTag() {
        return "MainPage";
    }

    @Override
    public ViewModule createInstance() {
        return new ViewModule();
    }

    public void addTo(ArrayList list) {
        list.add(this);
    }
}
