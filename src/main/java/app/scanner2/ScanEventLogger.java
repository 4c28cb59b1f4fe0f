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

    /** The name the privacy-withdraw dialog calls: logs its operation as the page view does. */
    default void record(String operation) { logPageView(operation); }
}
