package document;

/**
 * Resource ids under the names that its callers use; each names a resource of the app's res/.
 */
public final class R {
    public static final class color {
        public static final int drag_sort_background = com.coloros.ocrscanner.R.color.drag_sort_background;
    }
    public static final class dimen {
        public static final int drag_sort_content_padding_horizontal = com.coloros.ocrscanner.R.dimen.drag_sort_content_padding_horizontal;
    }
    public static final class drawable {
        public static final int ic_overflow = com.coloros.ocrscanner.R.drawable.ic_overflow;
    }
    public static final class id {
        public static final int cancel = com.coloros.ocrscanner.R.id.cancel;
        public static final int confirm = com.coloros.ocrscanner.R.id.confirm;
        public static final int fragment_container = com.coloros.ocrscanner.R.id.fragment_container;
        public static final int image = com.coloros.ocrscanner.R.id.image;
        public static final int menu_add_from_album = com.coloros.ocrscanner.R.id.menu_add_from_album;
        public static final int menu_take_photo = com.coloros.ocrscanner.R.id.menu_take_photo;
        public static final int root_layout = com.coloros.ocrscanner.R.id.root_layout;
        public static final int title = com.coloros.ocrscanner.R.id.title;
        public static final int view_pager = com.coloros.ocrscanner.R.id.view_pager;
    }
    public static final class layout {
        public static final int activity_document_clip = com.coloros.ocrscanner.R.layout.activity_document_clip;
        public static final int activity_drag_sort = com.coloros.ocrscanner.R.layout.activity_drag_sort;
        public static final int fragment_document_edit_picture = com.coloros.ocrscanner.R.layout.fragment_document_edit_picture;
    }
    public static final class menu {
        public static final int menu_drag_sort = com.coloros.ocrscanner.R.menu.menu_drag_sort;
    }
}
