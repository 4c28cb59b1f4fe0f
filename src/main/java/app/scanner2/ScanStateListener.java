package app.scanner2;

public interface ScanStateListener {

    void onShow();

    void onHide();

    /**
     * Plain flag. Repeated calls with the same value are not filtered here.
     */
    void setLoading(boolean isLoading);

}
