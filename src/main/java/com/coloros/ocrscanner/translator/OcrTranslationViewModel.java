package com.coloros.ocrscanner.translator;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.coloros.ocrscanner.repository.local.Language;
import com.coloros.ocrscanner.repository.local.LanguageConfig;
import com.coloros.ocrscanner.repository.local.LanguageRepository;
import com.coloros.ocrscanner.utils.LogUtils;
import com.coloros.ocrservice.OcrResult;
import com.coloros.translate.engine.info.TranslateResult;
import com.oplus.scanner.common.utils.NetworkUtils;
import com.oplus.scanner.common.utils.ThreadUtils;
import com.oplus.scanner.unit.translate.engine.language.LanguageManager;
import com.oplus.scanner.unit.translate.engine.ocr.OcrManager;
import com.oplus.scanner.unit.translate.engine.translate.TranslateListener;
import com.oplus.scanner.unit.translate.engine.translate.TranslateManager;

import java.util.List;

import kotlin.Pair;
import scanengine.ScanEngine;

/**
 * The older photo translation's work: recognises the picture's text in the chosen source language
 * with the program's OCR manager, then translates the regions into the chosen target with its
 * translate manager. The screen is told through message types (1 recognising, 3 recognised: start
 * translating, 4 recognition failed), the error dialog (nothing
 * recognised) and the translation result. Work runs on the work thread; nothing is delivered once
 * the screen is destroyed or has unregistered its callbacks.
 */
public class OcrTranslationViewModel extends AndroidViewModel {
    private static final String TAG = "OcrTranslationViewModel";
    static final int MESSAGE_RUNNING = 1;
    static final int MESSAGE_TRANSLATE = 3;
    static final int MESSAGE_OCR_ERROR = 4;
    /** The translator's code for a missing offline package; the network's return retries it. */
    private static final int ERROR_OFFLINE_PACKAGE = 102;

    /** A translation answer as the screen takes it. */
    public static class TranslateResultWrapper {
        public boolean success;
        /** The answer came as one smooth online result (translateResult) rather than a list. */
        public boolean online;
        public TranslateResult translateResult;
        public List<TranslateResult> translateResultList;
        public String errorMessage;
        public int errorCode;
    }

    private final MutableLiveData<Integer> messageTypeData = new MutableLiveData<>();
    private final MutableLiveData<Integer> errorDialogData = new MutableLiveData<>();
    private final MutableLiveData<TranslateResultWrapper> resultData = new MutableLiveData<>();
    private final ScanEngine engine = ScanEngine.getInstance();

    private volatile boolean destroy;
    private volatile boolean callbacksRegistered;
    private volatile boolean renderEnabled;
    private volatile boolean waitingForNetwork;
    private volatile OcrResult ocrResult;
    private Bitmap scanBitmap;
    private long startTime;
    private long ocrCostTime;
    private BroadcastReceiver networkReceiver;

    public OcrTranslationViewModel(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<Integer> getMessageTypeData() {
        return messageTypeData;
    }

    public MutableLiveData<Integer> getErrorDialogData() {
        return errorDialogData;
    }

    public MutableLiveData<TranslateResultWrapper> getResultData() {
        return resultData;
    }

    public boolean isDestroy() {
        return destroy;
    }

    public void setDestroy(boolean destroy) {
        this.destroy = destroy;
    }

    /** Starts a (re)created screen afresh: nothing to draw yet and no retry waiting for the network. */
    public void initialize() {
        renderEnabled = false;
        waitingForNetwork = false;
    }

    public void registerCallbacks() {
        callbacksRegistered = true;
    }

    public void unregisterCallbacks() {
        callbacksRegistered = false;
    }

    /** Listens for the network: a translation that failed for want of it is tried again. */
    public void registerReceiver() {
        if (networkReceiver != null) {
            return;
        }
        networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (waitingForNetwork && NetworkUtils.isNetworkAvailable(context)) {
                    waitingForNetwork = false;
                    post(messageTypeData, MESSAGE_TRANSLATE);
                }
            }
        };
        getApplication().registerReceiver(networkReceiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** Stops listening; the last picture and result stay for a screen that is recreated. */
    public void release() {
        if (networkReceiver != null) {
            getApplication().unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
    }

    @Override
    protected void onCleared() {
        release();
        scanBitmap = null;
    }

    /** The picture last recognised here, for a screen recreated without a picture path. */
    public Bitmap getScanBitmap() {
        return scanBitmap;
    }

    public int getLanguageFrom() {
        return engine.getLanguageSettings().getFromLanguage();
    }

    public int getLanguageTo() {
        return engine.getLanguageSettings().getToLanguage();
    }

    public void setSelectedFrom(int language) {
        engine.getLanguageSettings().setFromLanguage(language);
    }

    public void setSelectedTo(int language) {
        engine.getLanguageSettings().setToLanguage(language);
    }

    /** The source languages the picker offers. */
    public LanguageConfig getLanguageConfig() {
        return LanguageRepository.getInstance().getDefaultLanguageConfig();
    }

    public OcrResult getOcrResult() {
        return ocrResult;
    }

    /** True when there is a recognised text to translate. */
    public boolean isReady() {
        OcrResult result = ocrResult;
        return result != null && result.regions != null && !result.regions.isEmpty();
    }

    /** True when the last translation succeeded, so the translated picture may be drawn. */
    public boolean isRenderEnabled() {
        return renderEnabled;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getOcrCostTime() {
        return ocrCostTime;
    }

    /** Recognises the picture's text; when there is some, the screen is asked to translate it. */
    public void startOcr(Bitmap bitmap) {
        scanBitmap = bitmap;
        ocrResult = null;
        renderEnabled = false;
        post(messageTypeData, MESSAGE_RUNNING);
        final int from = getLanguageFrom();
        ThreadUtils.postToWork(() -> {
            long start = System.currentTimeMillis();
            OcrResult result = OcrManager.getInstance().recognize(bitmap, unitLanguage(from));
            ocrCostTime = System.currentTimeMillis() - start;
            if (result == null) {
                post(messageTypeData, MESSAGE_OCR_ERROR);
            } else if (result.regions == null || result.regions.isEmpty()) {
                post(errorDialogData, result.resultCode);
            } else {
                ocrResult = result;
                post(messageTypeData, MESSAGE_TRANSLATE);
            }
        });
    }

    /** Translates the recognised regions again into the chosen pair (one result per region). */
    public void reset() {
        final OcrResult result = ocrResult;
        renderEnabled = false;
        if (result == null) {
            return;
        }
        LanguageManager languages = LanguageManager.getInstance();
        languages.setFromLanguageCode(unitLanguage(getLanguageFrom()).getCode());
        languages.setToLanguageCode(unitLanguage(getLanguageTo()).getCode());
        ThreadUtils.postToWork(() -> TranslateManager.getInstance().translateOcrResult(result, new TranslateListener() {
            @Override
            public void onResult(@NonNull Pair<Boolean, ?> answer) {
                TranslateResultWrapper wrapper = new TranslateResultWrapper();
                wrapper.success = true;
                if (answer.getSecond() instanceof List) {
                    @SuppressWarnings("unchecked")
                    List<TranslateResult> list = (List<TranslateResult>) answer.getSecond();
                    wrapper.translateResultList = list;
                }
                renderEnabled = wrapper.translateResultList != null && !wrapper.translateResultList.isEmpty();
                post(resultData, wrapper);
            }

            @Override
            public void onError(int code, @NonNull String message) {
                LogUtils.debug(TAG, "translate error " + code + " " + message);
                TranslateResultWrapper wrapper = new TranslateResultWrapper();
                wrapper.errorCode = code;
                wrapper.errorMessage = message;
                waitingForNetwork = code == ERROR_OFFLINE_PACKAGE
                        && !NetworkUtils.isNetworkAvailable(getApplication());
                post(resultData, wrapper);
            }
        }, false));
    }

    private <T> void post(MutableLiveData<T> data, T value) {
        if (!destroy && callbacksRegistered) {
            data.postValue(value);
        }
    }

    /** The program's language of an older language value ("zh-CHS" is Chinese). */
    private static com.oplus.scanner.unit.translate.engine.language.Language unitLanguage(int language) {
        String code = Language.getLanguage(language).getLanguageCode().split("-")[0];
        for (com.oplus.scanner.unit.translate.engine.language.Language candidate
                : com.oplus.scanner.unit.translate.engine.language.Language.values()) {
            if (candidate.getCode().equals(code)) {
                return candidate;
            }
        }
        return com.oplus.scanner.unit.translate.engine.language.Language.CHINESE;
    }
}
