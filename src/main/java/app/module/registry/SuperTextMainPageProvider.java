/*
 * Entry for tag "MainPage", id 2, creating a new SuperTextMainPageFragment each time
 * createInstance runs.
 */
package app.module.registry;

import com.oplus.scanner.ui.text.supertext.SuperTextMainPageFragment;

import inject.InjectEntry;

import java.util.ArrayList;

public final class SuperTextMainPageProvider implements InjectEntry<SuperTextMainPageFragment> {

    @Override
    public int getId() {
        // SuperTextPageProvider uses id 3 for SuperTextMainPageFragment2, so the two fragments
        // stay distinct under the same tag.
        return 2;
    }

    @Override
    public String getTag() {
        return "MainPage";
    }

    @Override
    public SuperTextMainPageFragment createInstance() {
        return new SuperTextMainPageFragment();
    }

    public void addTo(ArrayList list) {
        list.add(this);
    }
}
