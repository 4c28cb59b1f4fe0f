package com.coloros.ocrscanner.document;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.coloros.ocrservice.OcrResult;

import scanengine.Recognizer;
import scanengine.ScanEngine;

/**
 * Recognises the text of the one-page scan. The busy state turns false only when a request could
 * not read the page; a page that was read comes as an OcrState.
 */
public class DocumentOcrViewModel extends AndroidViewModel {

    /** One request's outcome. */
    public static class OcrState {
        public final boolean success;
        public final OcrResult result;

        OcrState(boolean success, OcrResult result) {
            this.success = success;
            this.result = result;
        }
    }

    private final MutableLiveData<Boolean> ocrBusyLiveData = new MutableLiveData<>();
    private final MutableLiveData<OcrState> ocrResultLiveData = new MutableLiveData<>();

    public DocumentOcrViewModel(@NonNull Application application) {
        super(application);
    }

    private Recognizer recognizer() {
        return ScanEngine.getInstance().getRecognizer();
    }

    public MutableLiveData<Boolean> getOcrBusyLiveData() {
        return ocrBusyLiveData;
    }

    public MutableLiveData<OcrState> getOcrResultLiveData() {
        return ocrResultLiveData;
    }

    public String[] getLanguages() {
        return recognizer().getLanguages(getApplication());
    }

    public int getLanguageIndex() {
        return recognizer().getLanguageIndex(getApplication());
    }

    public void setLanguageIndex(int index) {
        recognizer().setLanguageIndex(getApplication(), index);
    }

    public void prepareOcr() {
        recognizer().prepare();
    }

    public void requestOcr(String picture, int languageIndex) {
        ocrBusyLiveData.setValue(true);
        recognizer().recognize(getApplication(), picture, languageIndex, result -> {
            if (result == null) {
                ocrBusyLiveData.postValue(false);
            } else {
                ocrResultLiveData.postValue(new OcrState(true, result));
            }
        });
    }

    @Override
    protected void onCleared() {
        recognizer().stopScan();
    }
}
