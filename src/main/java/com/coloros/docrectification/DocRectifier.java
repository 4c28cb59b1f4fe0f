/*
 * Wraps a native document edge-detection and rectification library in one shared instance. Each
 * detection or rectification method takes the instance lock, checks the init flag, submits its
 * native call to a single-thread executor and blocks on the Future, so native calls run one at a
 * time on one thread. An init method must run first: it creates the executor and queues a task
 * that copies the model asset and calls native initModel. releaseModel queues native release and,
 * on success, clears the flag and shuts the executor down.
 */
package com.coloros.docrectification;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import util.AssetCopier;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

public class DocRectifier {
    /**
     * Set on the executor thread to the native initModel result, and cleared by releaseModel after
     * a successful release; the atomic type makes that write visible to callers checking it under
     * the lock.
     */
    public AtomicBoolean init = new AtomicBoolean(false);

    /**
     * Default V9 tuning values used by docDetectBytePro, docDetectByteWithTrackPro and
     * docRectifyPro. Methods with parameters of the same names shadow these and forward the
     * caller's values instead.
     */
    private static final int thres = 20;
    private static final int min_len = 15;
    private static final int max_gap = 20;

    /**
     * Null until the first init call, and replaced whenever an init method finds it null or shut
     * down. Every native call in this class is submitted to it.
     */
    private ExecutorService executorService;

    private static final String TAG = "doc_rectifier";

    static {
        // A load failure is only logged, so the class still initializes; a native method called
        // afterwards throws UnsatisfiedLinkError on the executor thread, which reaches the caller
        // wrapped in ExecutionException.
        try {
            System.loadLibrary("DocRectification");
        } catch (Throwable t) {
            Log.e(TAG, t.getMessage());
        }
    }

    /**
     * The instance is created once, when this holder is first initialized, normally through
     * getInstance.
     */
    public static class SingletonHolder {
        public static DocRectifier instance = new DocRectifier();
    }

    private DocRectifier() {
    }

    /**
     * Loads the model at path, with docPath as the app files directory; the returned boolean
     * becomes the init flag.
     */
    private native boolean initModel(String path, String docPath);

    /**
     * Returns whether the native side released the model; on false releaseModel keeps the flag and
     * executor.
     */
    private native boolean release();

    /**
     * 根据四点坐标进行矫正
     *
     * @param image bitmap对象
     * @param quad  四点坐标
     * @return 矫正后的bitmap
     */
    private native Bitmap docRectifyByPointJNI(Bitmap image, int[] quad);

    private native Bitmap docRectifyV9JNI(Bitmap image, int max_gap, int min_len, int thres,
                                          boolean clock_wise,
                                          boolean enable_enhance);

    private native Bitmap docRectifyJNI(Bitmap image);


    /**
     * 边缘检测+矫正
     *
     * @param image    bitmap对象
     * @param top_only 强制只考虑上下边界的矫正模式
     * @return 包含四点坐标和矫正后bitmap的QuadBox
     */
    private native QuadBox docDetectAndRectifyJNI(Bitmap image, int top_only);

    /**
     * 边缘检测+智能矫正
     *
     * @param image    bitmap对象
     * @param top_only 强制只考虑上下边界的矫正模式
     * @return 包含四点坐标和矫正后bitmap的QuadBox
     */
    private native QuadBox docDetectAndSmartRectifyJNI(Bitmap image, int quad[], int top_only);

    /**
     * 边缘关键点检测
     *
     * @param image    bitmap对象
     * @param top_only 强制只考虑上下边界的矫正模式
     * @return 四个点坐标int顺序构成的一维数组
     */
    private native int[] docDetectPointJNI(Bitmap image, int top_only);

    /**
     * 边缘检测,具有标准debug模式selModeSwitch
     *
     * @param image         bitmap对象
     * @param selModeSwitch debug模式
     * @param scale         目标尺寸
     * @param padding       输出padding
     * @return bitmap结果数组
     */
    private native ArrayList<Bitmap> docDetectDebugJNI(Bitmap image, int selModeSwitch, double scale,
                                                       int padding);

    private native ArrayList<Bitmap> docDetectV9DebugJNI(Bitmap image, int max_gap, int min_len,
                                                         int thres, boolean clock_wise,
                                                         boolean enable_enhance);

    /**
     * 通过track模式进行边缘检测,返回的是四点坐标1*8
     *
     * @param Y        输入的数据byte[]
     * @param width    长宽
     * @param height   高
     * @param enhance  是否进行增强
     * @param clock_wise  是否进行预处理旋转
     * @return 四点坐标数组
     */
    private native int[] docDetectByteWithTrackJNI(byte[] Y, int width, int height, boolean enhance, boolean clock_wise);

    private native Bitmap docDetectByteV9JNI(byte[] Y, int width, int height, int max_gap, int min_len,
                                             int thres, boolean enhance, boolean clock_wise, boolean smooth);



    /**
     * Track-mode V9 detection on a byte buffer returning corner coordinates as an int array.
     */
    private native int[] docDetectByteWithTrackV9JNI(byte[] y, int width, int height, int max_gap,
                                                     int min_len,
                                                     int thres, boolean enhance, boolean clock_wise,
                                                     boolean smooth, boolean stable);


    public static DocRectifier getInstance() {
        return SingletonHolder.instance;
    }


    /**
     * 边缘检测+矫正
     *
     * @param image 传入的bitmap
     * @return 包含四点坐标和矫正后bitmap的QuadBox
     */
    public QuadBox docDetectAndRectify(final Bitmap image, final int top_only) {
        // The lock is held across future.get, so a second caller waits until the first native call
        // returns, and init or release cannot interleave with a call in progress.
        synchronized (this) {
            if (!init.get()) {
                Log.e(TAG, "docDetectAndRectify, please init model!!");
                return null;
            }
            Callable<QuadBox> task = () -> docDetectAndRectifyJNI(image, top_only);
            Future<QuadBox> future = executorService.submit(task);
            try {
                return future.get();
            } catch (InterruptedException | ExecutionException e) {
                // sneakyThrow rethrows the InterruptedException or ExecutionException unchanged
                // though this method declares neither; a failure inside the native call arrives as
                // the ExecutionException's cause.
                throw sneakyThrow(e);
            }
        }
    }


    /**
     * 边缘检测+智能矫正
     *
     * @param image 传入的bitmap
     * @return 包含四点坐标和矫正后bitmap的QuadBox
     */
    public QuadBox docDetectAndSmartRectify(final Bitmap image, final int[] quad, final int top_only) {
        synchronized (this) {
            if (!init.get()) {
                Log.e(TAG, "docDetectAndSmartRectify, please init model!!");
                return null;
            }
            Callable<QuadBox> task = () -> docDetectAndSmartRectifyJNI(image, quad, top_only);
            Future<QuadBox> future = executorService.submit(task);
            try {
                return future.get();
            } catch (InterruptedException | ExecutionException e) {
                throw sneakyThrow(e);
            }
        }
    }

    /**
     * Runs V9 byte detection with the class defaults, enhance false and clock_wise true; the debug
     * argument fills the native smooth parameter. Failures propagate as the declared checked
     * exceptions.
     */
    public Bitmap docDetectBytePro(final byte[] y, final int width, final int height, final boolean debug) throws InterruptedException, ExecutionException {
        synchronized (this) {
            if (!init.get()) {
                Log.e(TAG, "docDetectByteV9, please init model!!");
                return null;
            }
            Callable<Bitmap> task = () -> docDetectByteV9JNI(y, width, height, max_gap, min_len, thres, false, true, debug);
            Future<Bitmap> future = executorService.submit(task);
            return future.get();
        }
    }

    /**
     * 通过track模式进行边缘检测,返回的是四点坐标1*8
     *
     * @param Y        输入的数据byte[]
     * @param width    长宽
     * @param height   高
     * @param enhance  是否进行增强
     * @param clock_wise  是否进行预处理旋转
     * @return 四点坐标数组
     */
    public synchronized int[] docDetectByteWithTrack(final byte[] Y, final int width, final int height, final boolean enhance, final boolean clock_wise) throws InterruptedException, ExecutionException {
        if (!init.get()) {
            Log.e(TAG, "docDetectByteWithTrack, please init model!!");
            // Before init the whole frame is returned, corners top-left, top-right, bottom-right,
            // bottom-left; width 640 and height 480 give {0,0,640,0,640,480,0,480}.
            return new int[]{0, 0, width, 0, width, height, 0, height};
        }
        Callable<int[]> task = () -> docDetectByteWithTrackJNI(Y, width, height, enhance, clock_wise);
        Future<int[]> future = executorService.submit(task);
        return future.get();
    }

    /**
     * 加强和基于track稳定性参数的版本
     */
    public synchronized int[] docDetectByteWithTrackPro(final byte[] y, final int width, final int height, final boolean enhance, final boolean clock_wise) {
        if (!init.get()) {
            Log.e(TAG, "docDetectByteWithTrack, please init model!!");
            return new int[]{0, 0, width, 0, width, height, 0, height};
        }
        // Only enhance and clock_wise come from the caller; the tuning values are the class
        // defaults, smooth is fixed to false and stable to true.
        Callable<int[]> task = () -> docDetectByteWithTrackV9JNI(y, width, height, max_gap, min_len, thres, enhance, clock_wise, false, true);
        Future<int[]> future = executorService.submit(task);
        try {
            return future.get();
        } catch (InterruptedException | ExecutionException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Every tuning parameter comes from the caller and shadows the class default of the same name;
     * the pre-init fallback is the same full-frame quad.
     */
    public synchronized int[] docDetectByteWithTrackV9(final byte[] y, final int width, final int height, final int max_gap, final int min_len, final int thres, final boolean enhance, final boolean clock_wise, final boolean smooth, final boolean stable) throws InterruptedException, ExecutionException {
        if (!init.get()) {
            Log.e(TAG, "docDetectByteWithTrack, please init model!!");
            return new int[]{0, 0, width, 0, width, height, 0, height};
        }
        Callable<int[]> task = () -> docDetectByteWithTrackV9JNI(y, width, height, max_gap, min_len, thres, enhance, clock_wise, smooth, stable);
        Future<int[]> future = executorService.submit(task);
        return future.get();
    }

    /**
     * 用于测试，返回中间结果的bitmap数组
     */
    @Deprecated
    public ArrayList<Bitmap> docDetectDebug(final Bitmap image, final int select, final double scale, final int padding) throws InterruptedException, ExecutionException {
        synchronized (this) {
            if (!init.get()) {
                Log.e(TAG, "docDetectDebug, please init model!!");
                return null;
            }
            Callable<ArrayList<Bitmap>> task = () -> docDetectDebugJNI(image, select, scale, padding);
            Future<ArrayList<Bitmap>> future = executorService.submit(task);
            return future.get();
        }
    }

    /**
     * 调试V9模式用于直观表现当前的模型
     */
    public ArrayList<Bitmap> docDetectDebugV9(final Bitmap image, final int max_gap, final int min_len, final int thres, final boolean clock_wise, final boolean enable_enhance) throws InterruptedException, ExecutionException {
        synchronized (this) {
            if (!init.get()) {
                Log.e(TAG, "docRectify, please init model!!");
                return null;
            }
            Callable<ArrayList<Bitmap>> task = () -> docDetectV9DebugJNI(image, max_gap, min_len, thres, clock_wise, enable_enhance);
            Future<ArrayList<Bitmap>> future = executorService.submit(task);
            return future.get();
        }
    }

    /**
     * 获取四角关键点坐标，用于测试和debug手段
     *
     * @param image 传入的bitmap
     * @param top_only 首尾边界
     * @return 四角关键点坐标：构成的int一维数组，顺序为左上、右上、右下、左下
     *
     */
    public synchronized int[] docDetectPoint(Bitmap image, int top_only) {
        if (!init.get()) {
            Log.e(TAG, "docDetectPoint, please init model!!");
            // The fallback reads the bitmap size, so image must be non-null even before init.
            return new int[]{0, 0, image.getWidth(), 0, image.getWidth(), image.getHeight(), 0, image.getHeight()};
        }
        Callable<int[]> task = () -> docDetectPointJNI(image, top_only);
        Future<int[]> future = executorService.submit(task);
        try {
            return future.get();
        } catch (InterruptedException | ExecutionException e) {
            throw sneakyThrow(e);
        }
    }

    @Deprecated
    public Bitmap docRectify(final Bitmap image) throws InterruptedException, ExecutionException {
        synchronized (this) {
            if (!init.get()) {
                Log.e(TAG, "docRectify, please init model!!");
                return null;
            }
            Callable<Bitmap> task = () -> docRectifyJNI(image);
            Future<Bitmap> future = executorService.submit(task);
            return future.get();
        }
    }

    /**
     * Rectifies by a caller-supplied quad, wrapping failures with sneakyThrow instead of declaring
     * them.
     */
    @Deprecated
    public Bitmap docRectifyByPoint(final Bitmap image, final int[] quad) {
        synchronized (this) {
            if (!init.get()) {
                Log.e(TAG, "docRectifyByPoint, please init model!!");
                return null;
            }
            Callable<Bitmap> task = () -> docRectifyByPointJNI(image, quad);
            Future<Bitmap> future = executorService.submit(task);
            try {
                return future.get();
            } catch (InterruptedException | ExecutionException e) {
                throw sneakyThrow(e);
            }
        }
    }

    @Deprecated
    public Bitmap docRectifyV9(final Bitmap image, final int max_gap, final int min_len, final int thres, final boolean clock_wise, final boolean enable_enhance) throws InterruptedException, ExecutionException {
        synchronized (this) {
            if (!init.get()) {
                Log.e(TAG, "docRectify, please init model!!");
                return null;
            }
            Callable<Bitmap> task = () -> docRectifyV9JNI(image, max_gap, min_len, thres, clock_wise, enable_enhance);
            Future<Bitmap> future = executorService.submit(task);
            return future.get();
        }
    }

    /**
     * Calls the same native rectifier as docRectifyV9, with the class defaults, clock_wise false
     * and enable_enhance true.
     */
    public Bitmap docRectifyPro(final Bitmap image) throws InterruptedException, ExecutionException {
        synchronized (this) {
            if (!init.get()) {
                Log.e(TAG, "docRectify, please init model!!");
                return null;
            }
            Callable<Bitmap> task = () -> docRectifyV9JNI(image, max_gap, min_len, thres, false, true);
            Future<Bitmap> future = executorService.submit(task);
            return future.get();
        }
    }


    // initModelSync 与 initModel 区别是，前者会阻塞到模型加载完成
    public synchronized void initModelSync(Context context) {
        // The executor is created on the first call, or again after releaseModel shut it down,
        // before the init check. Later native calls run on this one.
        if (executorService == null || executorService.isShutdown()) {
            executorService = Executors.newSingleThreadExecutor();
        }
        // The flag is checked here to skip submitting, and again inside the task: an earlier
        // initModel task may still be queued, and the single thread runs tasks in order, so a
        // later init task finds the flag set and returns 0.
        if (!init.get()) {
            Callable<Integer> task = () -> init.get() ? 0 : copyAssetAndInitSync(this, context);
            Future<Integer> future = executorService.submit(task);
            try {
                // Blocks until copy and native init finish. The Integer result is ignored; a
                // native init returning false raises nothing and leaves the flag false.
                future.get();
            } catch (InterruptedException | ExecutionException e) {
                throw sneakyThrow(e);
            }
        }
    }

    /**
     * Submits the same guarded task and returns at once. The Future is discarded, so a task
     * exception never reaches the caller, and calls made before the task completes see the flag
     * false and take their pre-init path.
     */
    public synchronized void initModel(Context context) {
        if (executorService == null || executorService.isShutdown()) {
            executorService = Executors.newSingleThreadExecutor();
        }
        if (!init.get()) {
            executorService.submit(() -> init.get() ? 0 : copyAssetAndInit(this, context));
        }
    }

    /**
     * Builds the model path in the app files directory, copies the bundled asset when no regular
     * file is at that path, calls native initModel and stores the result in the instance flag.
     * Always returns 0; the outcome is carried by the flag.
     */
    public static Integer copyAssetAndInitSync(DocRectifier instance, Context context) {
        String modelMergePath = context.getFilesDir() + "/v10_vamm_sig_norm_0408_8143-SIM_float.tflite";
        String fileDocPath = context.getFilesDir().toString();

        File file = new File(modelMergePath);
        if (!file.exists() || !file.isFile()) {
            AssetCopier.copyAsset(context, "v10_vamm_sig_norm_0408_8143-SIM_float.tflite");
            Log.i(TAG, "copyAssert2Data");
        }

        // This local shadows the init field; the field is set through instance.init below.
        boolean init = instance.initModel(modelMergePath, fileDocPath);
        Log.i(TAG, "init = " + init);
        instance.init.set(init);

        return 0;
    }

    /**
     * Same steps as copyAssetAndInitSync; initModel uses this one as its task body.
     */
    public static Integer copyAssetAndInit(DocRectifier instance, Context context) {
        String modelMergePath = context.getFilesDir() + "/v10_vamm_sig_norm_0408_8143-SIM_float.tflite";
        String fileDocPath = context.getFilesDir().toString();

        File file = new File(modelMergePath);
        if (!file.exists() || !file.isFile()) {
            AssetCopier.copyAsset(context, "v10_vamm_sig_norm_0408_8143-SIM_float.tflite");
            Log.i(TAG, "copyAssert2Data");
        }

        boolean init = instance.initModel(modelMergePath, fileDocPath);
        Log.i(TAG, "init = " + init);
        instance.init.set(init);

        return 0;
    }


    /**
     * The release task queues behind every task submitted before it, and the caller blocks for its
     * result. An init method must have created the executor first.
     */
    public synchronized void releaseModel() throws InterruptedException, ExecutionException {

        Callable<Boolean> task = () -> {
            boolean ret = release();
            if (ret) {
                Log.i(TAG, "release model!!");
            } else {
                Log.e(TAG, "release error!!");
            }
            return ret;
        };
        Future<Boolean> future = executorService.submit(task);
        // On a false result the flag stays set and the executor keeps running.
        if (future.get()) {
            init.set(false);
            // Shuts the executor down only after a successful release. Later submits are rejected
            // until an init method creates a new executor.
            executorService.shutdown();
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown as is; the
        // RuntimeException return type only lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }

}
