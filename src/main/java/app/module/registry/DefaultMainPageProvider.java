/*
 * Entry for tag "MainPage", id 4, creating a new QrMainPageFragment on every createInstance call.
 */
package app.module.registry;

import app.qr.QrMainPageFragment;

import inject.InjectEntry;

import java.util.ArrayList;

public final class DefaultMainPageProvider implements InjectEntry<QrMainPageFragment> {

    @Override
    public int getId() {
        return 4;
    }

    @Override
    public String getTag() {
        return "MainPage";
    }

    @Override
    public QrMainPageFragment createInstance() {
        return new QrMainPageFragment();
    }

    /**
     * The list is raw, so no element type is checked here, and duplicates are not filtered.
     */
    public void addTo(ArrayList list) {
        list.add(this);
    }
}
