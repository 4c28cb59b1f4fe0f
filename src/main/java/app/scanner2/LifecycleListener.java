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
}
