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

    /** The privacy consent state ("0" once agreed) that PrivacyActivity reports; no tracker records it yet. */
    default void setPrivacyState(String state) {
    }
}
