/*
 * Entry for tag "MainPage", id 5, whose createInstance returns a new FormulaMainPageFragment per
 * call.
 */
package app.module.registry;

import com.oplus.docscanner.ui.document.mainpage.formula.FormulaMainPageFragment;

import inject.InjectEntry;

import java.util.ArrayList;

public final class ScanModuleProvider implements InjectEntry<FormulaMainPageFragment> {

    @Override
    public int getId() {
        // Sits between DefaultMainPageProvider at 4 and ViewModuleProvider at 6 among the MainPage
        // ids.
        return 5;
    }

    @Override
    public String getTag() {
        return "MainPage";
    }

    @Override
    public FormulaMainPageFragment createInstance() {
        return new FormulaMainPageFragment();
    }

    public void addTo(ArrayList list) {
        list.add(this);
    }
}
