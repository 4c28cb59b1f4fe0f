/*
 * Tracks video recording state and owns a background handler thread for recording work. State
 * holds one of the three constants and is read through the is-methods. Only setRecordState changes
 * it, logging each transition.
 */
package app.camera2;

import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;

import camera.util.CameraLog;

public class VideoControl
{
    // 正在录像
    static final int RECORDING_STATE = 1;
    // 空闲状态
    static final int IDLE_STATE = 0;
    // 停止录像
    static final int STOPPED_STATE = 3;

    /**
     * Resolved once at class load, from the external storage root.
     */
    private static final String saveDirectory = Environment.getExternalStorageDirectory() + "/DCIM/Camera/";

    private MediaRecorder recorder = null;
    private int state = IDLE_STATE;
    private long recordStartTime = 0;
    private Handler handler = null;
    private Runnable pendingTask = null;

    /**
     * Each instance starts its own HandlerThread, so work posted to handler runs off the caller's
     * thread.
     */
    public VideoControl(){
        HandlerThread ht = new HandlerThread("record thread");
        ht.start();
        handler = new Handler(ht.getLooper());
    }

    private void setRecordState(int state)
    {
        CameraLog.info("VideoControl", "setRecordState, mState: " + this.state + " -> " + state);
        this.state = state;
    }

    public boolean isRecording() {
        return RECORDING_STATE == state;
    }

    public boolean isIdle() {
        return state == IDLE_STATE;
    }

    public boolean isStopped() {
        return STOPPED_STATE == state;
    }

    /**
     * Removes queued runs of pendingTask from handler; a null task is skipped.
     */
    public void cancelPendingTask() {
        if(null != pendingTask) {
            handler.removeCallbacks(pendingTask);
        }
    }

    public void reset() {
        setRecordState(IDLE_STATE);
    }


}
