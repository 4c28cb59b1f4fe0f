// Stand-in for the client of the older OCR service (a separate app of the device, not on this
// machine). Recognition is handed to Debian's tesseract (ocr.detector.TesseractOcr), whose lines
// come back as the service's regions; without tesseract the callback gets an error. The service's
// subject detection models are not stood in: they find nothing.
package ocrclient;

import android.content.Context;
import android.graphics.Bitmap;

import com.coloros.ocrservice.OcrResult;
import com.oplus.ocrservice.DetResult;
import com.oplus.ocrservice.PaddleResult;
import com.oplus.rensalia.ocr.result.OCRItem;
import com.oplus.rensalia.ocr.result.OCRResult;

import ocr.detector.TesseractOcr;

public class OcrClient {
    public static final int ERROR_SERVICE_MISSING = -1;
    public static final int ERROR_NO_RESULT = -2;

    public interface OcrResultCallback {
        void onResult(OcrResult result);

        void onError(int code, String message);
    }

    public interface Callback extends OcrResultCallback {
    }

    private static OcrClient instance;
    private Context context;
    private OcrResultCallback callback;
    private int flags = -1;
    private int mode;
    private int targetType;

    public static OcrClient create() {
        return new OcrClient();
    }

    public static synchronized OcrClient getInstance() {
        if (instance == null) {
            instance = new OcrClient();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void init(Context context) {
        this.context = context;
    }

    public void initialize(Context context) {
        this.context = context;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public int currentFlags() {
        return flags;
    }

    public void applyFlags(int flags) {
        this.flags = flags;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setTargetType(int targetType) {
        this.targetType = targetType;
    }

    public void setCallback(OcrResultCallback callback) {
        this.callback = callback;
    }

    public void setResultCallback(OcrResultCallback callback) {
        this.callback = callback;
    }

    public boolean recognize(Bitmap bitmap, int colors, boolean online) {
        return recognizeBitmap(bitmap, 0, online, false);
    }

    /**
     * Recognises the bitmap and tells the callback; false when the request could not start.
     */
    public boolean recognizeBitmap(Bitmap bitmap, int language, boolean online, boolean async) {
        OcrResultCallback cb = callback;
        if (bitmap == null || !TesseractOcr.isInstalled()) {
            if (cb != null) {
                cb.onError(ERROR_SERVICE_MISSING, "ocr service is not available");
            }
            return false;
        }
        String json = TesseractOcr.recognize(bitmap, null);
        if (json == null) {
            if (cb != null) {
                cb.onError(ERROR_NO_RESULT, "recognition failed");
            }
            return true;
        }
        if (cb != null) {
            cb.onResult(toResult(new OCRResult(json)));
        }
        return true;
    }

    public void shutdown() {
        callback = null;
    }

    public void release() {
        shutdown();
    }

    /** The service's subject detection model is not on this machine: no subject is found. */
    public DetResult detect(Bitmap bitmap) {
        return null;
    }

    /** The service's salient-region model is not on this machine: no region is found. */
    public PaddleResult paddleDetect(Bitmap bitmap) {
        return null;
    }

    private static OcrResult toResult(OCRResult ocr) {
        OcrResult result = new OcrResult();
        result.angle = ocr.angle;
        StringBuilder text = new StringBuilder();
        if (ocr.items != null) {
            for (OCRItem item : ocr.items) {
                OcrResult.OcrRegion region = new OcrResult.OcrRegion();
                region.content = item.text;
                StringBuilder box = new StringBuilder();
                for (int i = 0; i < item.rect.length; i++) {
                    if (i > 0) {
                        box.append(',');
                    }
                    box.append((int) item.rect[i]);
                }
                region.boundingBox = box.toString();
                result.regions.add(region);
                if (text.length() > 0) {
                    text.append('\n');
                }
                text.append(item.text);
            }
        }
        result.text = text.toString();
        return result;
    }
}
