package app.scanner2;

/**
 * 扫描模块数据抽象接口
 */
public interface ScanEventLogger {

    void logPageView(String operation);

    void logClick(String operation, String downLoadPkg);

    void logEvent(String feature, String sourcePkgName);

    /**
     * toPkg and type share a type, so swapping them still compiles.
     */
    void logScanResult(String pkgName, boolean isSuccess, String error, String toPkg, String type, int from);

    /** The names PrivacyActivity ("0" once agreed) and the privacy-withdraw dialog ("1") call: each
     *  logs the consent operation as the page view does. */
    default void setPrivacyState(String state) { logPageView(state); }

    default void record(String operation) { logPageView(operation); }
}
