/*
 * Callback for a shown tooltip, with its view, text and position values.
 */
package ui.listeners;

import android.view.View;

public interface TooltipListener {
    void onTooltipShown(View view, CharSequence contentDescription, int x, int y, int yOffset);
}
