package com.oplus.scanengine.router;

/**
 * Resource ids of the router's views and dialogs, grouped by resource type like the Android R
 * class. The values are the ids that aapt gives the named resources.
 */
public final class ResourceIds {

    private ResourceIds() {
    }

    public static final class color {
        private color() {
        }

        public static int select_color = R.color.select_color;
    }

    public static final class dimen {
        private dimen() {
        }

        public static int dp_10 = R.dimen.dp_10;
        public static int dp_14 = R.dimen.dp_14;
        public static int dp_2 = R.dimen.dp_2;
        public static int dp_20 = R.dimen.dp_20;
        public static int dp_5 = R.dimen.dp_5;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int ai_scene_hint_qr_code = R.drawable.ai_scene_hint_qr_code;
    }

    public static final class id {
        private id() {
        }

        public static int dismiss_checkbox = R.id.dismiss_checkbox;
        public static int never_show = R.id.never_show;
    }

    public static final class layout {
        private layout() {
        }

        public static int dialog_wechat_confirm = R.layout.dialog_wechat_confirm;
    }

    public static final class string {
        private string() {
        }

        public static int cancel = R.string.cancel;
        public static int go_to_wechat_to_scan_go = R.string.go_to_wechat_to_scan_go;
        public static int go_to_wechat_to_scan_toast = R.string.go_to_wechat_to_scan_toast;
    }
}
