package com.oplus.aiunit.ocr.listener;

import androidx.annotation.Keep;

import com.oplus.aiunit.ocr.client.schedule.OcrTimeConfig;
import com.oplus.aiunit.ocr.result.OCRCloudResult;
import com.oplus.aiunit.ocr.result.OcrCompatResult;
import com.oplus.aiunit.ocr.result.OcrScheduleResult;

/**
 * ocr 调度接口回调
 */
@Keep
public interface OcrScheduleCallback {
    /**
     * 调度回调
     * @param scheduleResult 调度结果
     */
    void onSchedule(OcrScheduleResult scheduleResult);
    /**
     * 本地 ocr 回调
     */
    void onLocal(OcrCompatResult result);
    /**
     * 云服务 ocr 调度回调
     */
    void onOcr(OCRCloudResult result);
    /**
     * 错误回调
     * @param errorCode 错误码
     * @param errorMessage 错误信息
     */
    void onError(Integer errorCode, String errorMessage);
    /**
     * 获取 ocr 时间配置信息
     * @return OcrTimeConfig
     */
    OcrTimeConfig getOcrTimeConfig();
}
