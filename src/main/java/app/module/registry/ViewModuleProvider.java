/*
 * One of eight "MainPage" providers shown, which together use each id from 1 to 8 exactly once.
 */
package app.module.registry;

import com.oplus.docscanner.ui.document.mainpage.DocumentMainPageFragment;

import inject.InjectEntry;

import java.util.ArrayList;

/**
 * MainPage tag, id 6; each createInstance call returns a new DocumentMainPageFragment.
 */
public final class ViewModuleProvider implements InjectEntry<DocumentMainPageFragment> {

    @Override
    public int getId() {
        return 6;
    }

    @Override
    public String getTag() {
        return "MainPage";
    }

    @Override
    public DocumentMainPageFragment createInstance() {
        return new DocumentMainPageFragment();
    }

    public void addTo(ArrayList list) {
        // Appends this provider rather than a fragment, and repeated calls add repeated entries.
        list.add(this);
    }
}
