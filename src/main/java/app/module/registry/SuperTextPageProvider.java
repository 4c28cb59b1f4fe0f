/*
 * Entry for tag "MainPage", id 3; createInstance constructs a new SuperTextMainPageFragment2 on
 * each call.
 */
package app.module.registry;

import com.oplus.scanner.ui.text.supertext.SuperTextMainPageFragment2;

import inject.InjectEntry;

import java.util.ArrayList;

public final class SuperTextPageProvider implements InjectEntry<SuperTextMainPageFragment2> {

    @Override
    public int getId() {
        return 3;
    }

    @Override
    public String getTag() {
        return "MainPage";
    }

    @Override
    public SuperTextMainPageFragment2 createInstance() {
        return new SuperTextMainPageFragment2();
    }

    public void addTo(ArrayList list) {
        // Appends this provider object, and nothing stops it from being added twice.
        list.add(this);
    }
}
