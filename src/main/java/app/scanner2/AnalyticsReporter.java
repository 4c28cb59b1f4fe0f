package app.scanner2;

/**
 * Translate-screen analytics hooks, filled by com.oplus.scanner.other.di.impl.TranslateAnalytics
 * and read through DI.translate.
 */
public interface AnalyticsReporter {

    void clickEditSourceText();

    void enterTranslate(String fromLang, String toLang, int withData);

    void editTextAndTranslate();

    void saveTranslatePic();

    void switchTranslateResult(boolean isBilingual);

    void bilingualPanelExposure();

    void switchLanguage(String fromLang, String toLang);

    void clickTranslateCompare();

    void clickCopyTranslateText();

    void clickSwitchLanguage();

    void clickSaveToNote();

    void clickTakeNewPhoto();

    void setResultSource();

    void clickTextUnfold();

    void translateResultStatus(boolean succeed);

    void enterUnifiedTranslate(String packageName);

    void reportExport();

    void reportClose();

    /** Translation opened from super text: the name that page calls setResultSource by. */
    default void prepareTranslate() {
        setResultSource();
    }
}
