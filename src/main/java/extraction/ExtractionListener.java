package extraction;

import com.oplus.aiunit.superextraction.data.ImageExtractRspData;

import java.util.List;

/**
 * Told of a super-extraction request's answer: the extracted pages, or the error code, message and
 * the detector's extra message.
 */
public interface ExtractionListener {
    void onExtractSuccess(List<ImageExtractRspData> list);

    void onExtractError(int errorCode, String errorMsg, String expends);
}
