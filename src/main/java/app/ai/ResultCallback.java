/*
 * Callback that reports either success or a failure carrying an integer error category.
 */
package app.ai;

public interface ResultCallback {
    void onSuccess();
    void onFail(int errorCategory);
}
