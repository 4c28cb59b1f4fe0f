// Stand-in for the UI kit's resource class (com.support.appcompat.R): the kit's attributes and dimensions that
// its layout classes read. They are the app's resources under the kit's names (res/values/start_kit.xml).
package com.support.appcompat;

public final class R {
    private R() {
    }

    public static final class dimen {
        public static final int coui_tool_navigation_edge_item_padding =
                com.coloros.ocrscanner.R.dimen.coui_tool_navigation_edge_item_padding;
        public static final int coui_tool_navigation_edge_item_default_padding =
                com.coloros.ocrscanner.R.dimen.coui_tool_navigation_edge_item_default_padding;
    }

    public static final class styleable {
        public static final int[] PercentWidthFrameLayout = com.coloros.ocrscanner.R.styleable.PercentWidthFrameLayout;
        public static final int PercentWidthFrameLayout_gridNumber =
                com.coloros.ocrscanner.R.styleable.PercentWidthFrameLayout_gridNumber;
        public static final int PercentWidthFrameLayout_specialFlag =
                com.coloros.ocrscanner.R.styleable.PercentWidthFrameLayout_specialFlag;
        public static final int PercentWidthFrameLayout_percentIndentEnabled =
                com.coloros.ocrscanner.R.styleable.PercentWidthFrameLayout_percentIndentEnabled;
        public static final int PercentWidthFrameLayout_percentMode =
                com.coloros.ocrscanner.R.styleable.PercentWidthFrameLayout_percentMode;
        public static final int PercentWidthFrameLayout_underParent =
                com.coloros.ocrscanner.R.styleable.PercentWidthFrameLayout_underParent;
    }
}
