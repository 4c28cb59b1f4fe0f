package com.oplus.supertext;

import com.oplus.supertext.core.data.LinkType;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings of one text assist session, filled by SuperTextController.Builder and read by the
 * tracker, the views and the engine while the session runs. Timeouts are in milliseconds, in
 * the slots 0 = AI, 1 = link, 2 = OCR.
 */
public class DynamicConfig {

    /** Display rotation of the preview that the session draws over. */
    public enum Orientation {
        ORIENTATION_0,
        ORIENTATION_90,
        ORIENTATION_180,
        ORIENTATION_270
    }

    private boolean debugEnabled = false;
    private boolean networkEnabled = false;
    private boolean autoRefresh = false;
    private boolean linkPreviewEnabled = false;
    private boolean trackingEnabled = true;
    private final List<LinkType> linkTypes = new ArrayList<>();
    private final long[] timeouts = new long[3];
    private Orientation orientation = Orientation.ORIENTATION_0;
    private boolean landScape = false;
    private boolean largeScreen = false;
    private int performanceLevel = 0;

    public boolean isDebugEnabled() {
        return debugEnabled;
    }

    public void setDebugEnabled(boolean debugEnabled) {
        this.debugEnabled = debugEnabled;
    }

    public boolean isNetworkEnabled() {
        return networkEnabled;
    }

    public void setNetworkEnabled(boolean networkEnabled) {
        this.networkEnabled = networkEnabled;
    }

    public boolean isAutoRefresh() {
        return autoRefresh;
    }

    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

    public boolean isLinkPreviewEnabled() {
        return linkPreviewEnabled;
    }

    public void setLinkPreviewEnabled(boolean linkPreviewEnabled) {
        this.linkPreviewEnabled = linkPreviewEnabled;
    }

    public boolean isTrackingEnabled() {
        return trackingEnabled;
    }

    public List<LinkType> getLinkTypes() {
        return linkTypes;
    }

    public long[] getTimeouts() {
        return timeouts;
    }

    public Orientation getOrientation() {
        return orientation;
    }

    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
    }

    public boolean isLandScape() {
        return landScape;
    }

    public void setLandScape(boolean landScape) {
        this.landScape = landScape;
    }

    public boolean isLargeScreen() {
        return largeScreen;
    }

    public void setLargeScreen(boolean largeScreen) {
        this.largeScreen = largeScreen;
    }

    public int getPerformanceLevel() {
        return performanceLevel;
    }

    public void setPerformanceLevel(int performanceLevel) {
        this.performanceLevel = performanceLevel;
    }
}
