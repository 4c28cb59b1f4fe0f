/*
 * Entry for tag "MainPage", id 8, the highest MainPage id shown; createInstance returns a new
 * CardMainPageFragment per call.
 */
package app.module.registry;

import com.oplus.scanner.ui.card.CardMainPageFragment;

import inject.InjectEntry;

import java.util.ArrayList;

public final class CardMainPageProvider implements InjectEntry<CardMainPageFragment> {

    @Override
    public int getId() {
        return 8;
    }

    @Override
    public String getTag() {
        return "MainPage";
    }

    @Override
    public CardMainPageFragment createInstance() {
        return new CardMainPageFragment();
    }

    /**
     * Appends this provider, not a fragment.
     */
    public void addTo(ArrayList list) {
        list.add(this);
    }
}
