package com.coloros.ocrscanner.document;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.coloros.ocrscanner.repository.local.document.DocumentPicModel;
import com.coloros.ocrscanner.repository.local.document.DocumentRepository;

import java.util.List;

/**
 * The editing screen's copy of the document's pages: removals stay here until saveEdits writes
 * them back to the repository.
 */
public class PicturesEditViewModel extends ViewModel {
    private final MutableLiveData<Integer> mCurrentPosition = new MutableLiveData<>();
    private List<DocumentPicModel> mPictures;

    public MutableLiveData<Integer> getCurrentPosition() {
        return mCurrentPosition;
    }

    public void setCurrentPosition(int position) {
        mCurrentPosition.setValue(position);
    }

    public List<DocumentPicModel> getPictures() {
        if (mPictures == null) {
            mPictures = DocumentRepository.getInstance().getPictures();
        }
        return mPictures;
    }

    public void removePicture(int index) {
        List<DocumentPicModel> pictures = getPictures();
        if (index >= 0 && index < pictures.size()) {
            pictures.remove(index);
        }
    }

    public void saveEdits() {
        DocumentRepository.getInstance().setPictures(getPictures());
    }
}
