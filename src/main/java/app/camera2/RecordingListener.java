/*
 * Listener told when recording starts and when its output file is saved.
 */
package app.camera2;

public interface RecordingListener {
    void onStarted();
    void onFileSaved(String filename);
}
