/*
 * Parses the inherited JSON result into a new OCRTextPreClassifyResult on each call to
 * toPreClassifyResult; the constructor only hands its context to the superclass.
 */
package ocr.wrapper;

import com.oplus.aiunit.core.base.a_2;
import com.oplus.aiunit.core.base.q_2;
import com.oplus.aiunit.ocr.result.OCRTextPreClassifyResult;

public class OcrPreClassifyWrapper extends q_2 {
    public OcrPreClassifyWrapper(a_2 aiContext) {
        super(aiContext);
    }

    public OCRTextPreClassifyResult toPreClassifyResult(){
        return OCRTextPreClassifyResult.fromJson(getJsonResult());
    }
}
