package app.scanner2;

public interface ScanStateListener {

    void onShow();

    void onHide();

    /**
     * Plain flag. Repeated calls with the same value are not filtered here.
     */
    void setLoading(boolean isLoading);


    /** The super-text page opened: the name its page calls onHide by ("enter_supertext"). */
    default void onPageCreated() {
        onHide();
    }

    /** The super-text page leaves for translation: the name its page calls onShow by. */
    default void onPageLeft() {
        onShow();
    }

    /** A tap outside the text toggled the header: the name its page calls setLoading by. */
    default void onHeaderVisibilityChanged(boolean showNavigation) {
        setLoading(showNavigation);
    }
}
