/*
 * Callback receiving a view's new position values and its scroll offsets.
 */
package ui.listeners;

import android.view.View;

public interface ViewPositionListener {
    void onPositionChanged(View view, int l, int t, int scrollX, int scrollY);
}
