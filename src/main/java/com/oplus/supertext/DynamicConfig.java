package com.oplus.supertext;

import android.animation.TimeInterpolator;
import android.view.animation.LinearInterpolator;

import com.oplus.supertext.core.data.LinkType;
import app.supertext.SuperTextEventListener;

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
    private boolean preClassifyEnabled = true;
    private int classifyLevel = 0;
    private int clipType = 0;
    private long frameInterval = 0L;
    private String ocrConfig = "";
    private boolean iconLoadingEnabled = true;
    private boolean rotationEnabled = true;
    private boolean tipsEnabled = true;
    private boolean tipsAtBottom = false;
    private boolean hideWithScale = false;
    private boolean showGuideTips = true;
    private boolean guideRepeatable = false;
    private boolean magnifierEnable = true;
    private boolean menuChange = false;
    private boolean adjustTextTool = false;
    private SuperTextEventListener superTextListener = null;
    private final AnimConfig animConfig = new AnimConfig();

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

    /** Whether frames are first checked for any text before OCR and tracking run on them. */
    public boolean isPreClassifyEnabled() {
        return preClassifyEnabled;
    }

    /** Level of the text pre-check; it picks the period between two checks. */
    public int getClassifyLevel() {
        return classifyLevel;
    }

    /** How the engine's frames are clipped (0: whole frame). */
    public int getClipType() {
        return clipType;
    }

    /** Least time between two camera frames that the engine takes, in milliseconds. */
    public long getFrameInterval() {
        return frameInterval;
    }

    /** OCR settings handed to the engine's recognizer (empty: its defaults). */
    public String getOcrConfig() {
        return ocrConfig;
    }

    /** Whether the extraction icon shows its loading state while the selection is recognised. */
    public boolean isIconLoadingEnabled() {
        return iconLoadingEnabled;
    }

    /** Whether the preview panel turns with the extraction icon. */
    public boolean isRotationEnabled() {
        return rotationEnabled;
    }

    /** Whether the extraction tips show while text is tracked. */
    public boolean isTipsEnabled() {
        return tipsEnabled;
    }

    /** Whether the extraction tips show below the icon instead of above it. */
    public boolean isTipsAtBottom() {
        return tipsAtBottom;
    }

    /** Whether the preview panel shrinks away when it hides. */
    public boolean isHideWithScale() {
        return hideWithScale;
    }

    /** Whether the panel shows its guide tips above the picture. */
    public boolean isShowGuideTips() {
        return showGuideTips;
    }

    /** Whether the selection guide may show again after it was shown once. */
    public boolean isGuideRepeatable() {
        return guideRepeatable;
    }

    public boolean isMagnifierEnable() {
        return magnifierEnable;
    }

    /** Whether the text menu uses its changed (compact) form. */
    public boolean isMenuChange() {
        return menuChange;
    }

    /** Whether the text tool is moved clear of the guide tips. */
    public boolean isAdjustTextTool() {
        return adjustTextTool;
    }

    /** The caller's listener for the panel's text selection; null when none. */
    public SuperTextEventListener getSuperTextListener() {
        return superTextListener;
    }

    public AnimConfig getAnimConfig() {
        return animConfig;
    }

    /** Timings of the preview panel's animations, in milliseconds. */
    public static class AnimConfig {
        public long getRelayoutDelay() {
            return 10L;
        }

        /** 0: the panel shows again at once after a relayout, without fading in. */
        public long getFadeInDuration() {
            return 0L;
        }

        public TimeInterpolator getFadeInInterpolator() {
            return new LinearInterpolator();
        }

        /** Delay before the tracked text is laid over the panel again after a relayout. */
        public long getTrackDelay() {
            return 0L;
        }
    }
}
