/*
 * Builds a fresh OCRResult from the inherited JSON result every time getResult is called, with
 * nothing cached between calls.
 */
package ocr.wrapper;

import com.oplus.aiunit.core.base.a_2;
import com.oplus.aiunit.core.base.q_2;
import com.oplus.rensalia.ocr.result.OCRResult;

public class OcrResultWrapper extends q_2 {
    public OcrResultWrapper(a_2 aiContext) {
        super(aiContext);
    }

    public OCRResult getResult() {
        return new OCRResult(getJsonResult());
    }
}
