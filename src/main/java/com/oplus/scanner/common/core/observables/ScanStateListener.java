/*
 * Listener for scan events and view-state updates in which every method is optional: each default
 * forwards to a static helper in Defaults that does nothing, and the two boolean queries report
 * false.
 */
package com.oplus.scanner.common.core.observables;

import app.scanner.result.Nv21Data;

public interface ScanStateListener {

    /**
     * By default the event is reported as not handled.
     */
    default boolean handleEvent(final Nv21Data event) {
        return Defaults.handleEvent(this, event);
    }

    default void setOffset(float thisScrollY, float delta) {
        Defaults.setOffset(this, thisScrollY, delta);
    }

    default void setProgress(float progress) {
        Defaults.setProgress(this, progress);
    }

    default void setDimmed(boolean dimmed) {
        Defaults.setDimmed(this, dimmed);
    }

    default void setSelected(boolean selected) {
        Defaults.setSelected(this, selected);
    }

    default void setVisible(boolean visible) {
        Defaults.setVisible(this, visible);
    }

    default boolean isActive() {
        return Defaults.isActive(this);
    }

    /**
     * Static no-op bodies for the defaults; the $this parameter receives the listener, but no body
     * reads it.
     */
    final class Defaults {

        public static boolean handleEvent(ScanStateListener $this, Nv21Data event) {
            return false;
        }

        public static boolean isActive(ScanStateListener $this) {
            return false;
        }

        public static void setVisible(ScanStateListener $this, boolean visible) {

        }

        public static void setDimmed(ScanStateListener $this, boolean dimmed) {

        }

        public static void setSelected(ScanStateListener $this, boolean selected) {

        }

        public static void setProgress(ScanStateListener $this, float progress) {

        }

        public static void setOffset(ScanStateListener $this, float thisScrollY, float delta) {


        }
    }
}
