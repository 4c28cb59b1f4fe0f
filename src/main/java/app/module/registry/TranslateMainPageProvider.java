/*
 * Entry for tag "MainPage", id 7, whose createInstance returns a fresh TranslateMainPageFragment
 * per call.
 */
package app.module.registry;

import com.oplus.scanner.ui.translate.TranslateMainPageFragment;

import inject.InjectEntry;

import java.util.ArrayList;

public final class TranslateMainPageProvider implements InjectEntry<TranslateMainPageFragment> {

    @Override
    public int getId() {
        // A separate translate entry, TranslateModuleProvider, sits under "camera_activity" with
        // id 1010.
        return 7;
    }

    @Override
    public String getTag() {
        return "MainPage";
    }

    @Override
    public TranslateMainPageFragment createInstance() {
        return new TranslateMainPageFragment();
    }

    public void addTo(ArrayList list) {
        list.add(this);
    }
}
