/*
 * Entry for tag "MainPage", id 1, the lowest MainPage id shown; createInstance returns a fresh
 * ObjectMainPageFragment.
 */
package app.module.registry;

import com.oplus.scanner.ui.object.ObjectMainPageFragment;

import inject.InjectEntry;

import java.util.ArrayList;

public final class ObjectMainPageProvider implements InjectEntry<ObjectMainPageFragment> {

    @Override
    public int getId() {
        // The providers shown use each id from 1 to 8 under "MainPage" exactly once.
        return 1;
    }

    @Override
    public String getTag() {
        return "MainPage";
    }

    @Override
    public ObjectMainPageFragment createInstance() {
        return new ObjectMainPageFragment();
    }

    public void addTo(ArrayList list) {
        list.add(this);
    }
}
