package com.coloros.ocrscanner.document;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.coloros.ocrscanner.repository.local.document.DocumentPicModel;
import com.coloros.ocrscanner.repository.local.document.DocumentRepository;
import com.coloros.ocrservice.OcrResult;

import java.util.List;

import scanengine.Recognizer;
import scanengine.ScanEngine;

/**
 * The pages of the document being scanned and the recognition of one page at a time. Loading turns
 * false when a recognition ends, whatever its outcome.
 */
public class DocumentViewModel extends AndroidViewModel {

    /** One recognition's outcome. */
    public static class ResultState {
        public final boolean success;
        public final OcrResult result;

        ResultState(boolean success, OcrResult result) {
            this.success = success;
            this.result = result;
        }
    }

    private final List<DocumentPicModel> docList = DocumentRepository.getInstance().getPictures();
    private final MutableLiveData<Boolean> loadingLiveData = new MutableLiveData<>();
    private final MutableLiveData<ResultState> ocrResultLiveData = new MutableLiveData<>();

    public DocumentViewModel(@NonNull Application application) {
        super(application);
    }

    private Recognizer recognizer() {
        return ScanEngine.getInstance().getRecognizer();
    }

    public List<DocumentPicModel> getDocList() {
        return docList;
    }

    public MutableLiveData<Boolean> getLoadingLiveData() {
        return loadingLiveData;
    }

    public MutableLiveData<ResultState> getOcrResultLiveData() {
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

    /** Readies the recognition of the languages offered. */
    public void loadLanguages() {
        recognizer().prepare();
    }

    public void recognize(String picture, int languageIndex) {
        loadingLiveData.setValue(true);
        recognizer().recognize(getApplication(), picture, languageIndex, result -> {
            ocrResultLiveData.postValue(new ResultState(result != null, result));
            loadingLiveData.postValue(false);
        });
    }

    @Override
    protected void onCleared() {
        recognizer().stopScan();
    }
}
