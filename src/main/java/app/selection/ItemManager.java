/*
 * Defines how DeepLinkPopupItem objects are removed and relabelled. filterItems takes a list of
 * any DeepLinkPopupItem subtype plus an addFallback flag, and returns an ArrayList of
 * DeepLinkPopupItem.
 */
package app.selection;

import java.util.ArrayList;
import java.util.List;

import app.popup.DeepLinkPopupItem;

public interface ItemManager {
    void remove(DeepLinkPopupItem deepLinkPopupItem);

    ArrayList<DeepLinkPopupItem> filterItems(
            List<? extends DeepLinkPopupItem> items,
            boolean addFallback
    );

    void setLabel(DeepLinkPopupItem deepLinkPopupItem, String label);
}
