package app.scanner2;

/**
 * 扫描模块数据抽象接口
 */
public interface ScanEventLogger {

    void logPageView(String param);

    void logClick(String param, String param2);

    void logEvent(String param, String param2);

    /**
     * Both extra strings share a type, so swapping them still compiles.
     */
    void logScanResult(String recordId, boolean isSuccess, String action, String extra1, String extra2, int errorCode);

    /** The names PrivacyActivity ("0" once agreed) and the privacy-withdraw dialog ("1") call: each
     *  logs the consent operation as the page view does. */
    default void setPrivacyState(String state) { logPageView(state); }

    default void record(String operation) { logPageView(operation); }
}
