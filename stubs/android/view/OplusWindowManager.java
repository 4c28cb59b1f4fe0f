// Stand-in for the vendor framework's window manager extension (a system service of the device, not rebuilt).
// It cannot see other apps' windows: it names no long-screenshot window, takes the focused window as the whole
// display and knows no split-screen areas.
package android.view;

import android.content.res.Resources;
import android.graphics.Rect;
import android.os.IBinder;
import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.List;

public class OplusWindowManager {
    public IBinder getLongshotWindowByTypeForR(int type) {
        return null;
    }

    /** Writes the focused window's frame into rect. */
    public void getFocusedWindowFrame(Rect rect) {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        rect.set(0, 0, metrics.widthPixels, metrics.heightPixels);
    }

    /** The areas of a split screen; empty while the screen is not split. */
    public List<Rect> getSplitAreaRegion() {
        return new ArrayList<>();
    }
}
