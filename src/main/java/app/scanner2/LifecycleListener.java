package app.scanner2;

/**
 * Declares callbacks only. The order of onStart, onPause and onStop is not enforced here.
 */
public interface LifecycleListener {

    void onCancel();

    void onError(String message);

    void onVisibilityChanged(boolean isVisible);

    void onStart();

    void onStop();

    void onResult(String result);

    void onPause();

    void onDestroy();

    void onResume();

    // The names the privacy and settings screens call; each is the callback that logs its event.
    default void onPersonalPrivacyPageInit() { onStart(); }

    default void onCollectPersonalPageInit() { onCancel(); }

    default void onThirdPartyInfoShown() { onDestroy(); }

    default void onUserAgreementShown() { onPause(); }

    default void onPrivacyListShown() { onStop(); }

    default void setImprovementPlanEnabled(boolean isOpen) { onVisibilityChanged(isOpen); }
}
