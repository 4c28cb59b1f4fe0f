package com.coloros.ocrscanner.document;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.coloros.ocrscanner.repository.local.document.DocumentPicModel;
import com.coloros.ocrscanner.repository.local.document.DocumentRepository;
import com.coloros.ocrscanner.repository.local.document.FilterItem;
import com.coloros.ocrscanner.utils.ScanFileStore;
import com.oplus.scanner.common.utils.BitmapUtils;
import com.oplus.scanner.common.utils.ThreadUtils;

import java.util.List;

/**
 * Draws a page with each filter: -1 original, 1 enhance, 2 black and white, 3 grayscale (other
 * types leave the page as it is). The filters work on the page's original picture.
 */
public class PicturesFilterViewModel extends AndroidViewModel {
    private static final int TYPE_ENHANCE = 1;
    private static final int TYPE_BLACK_WHITE = 2;
    private static final int TYPE_GRAY = 3;
    private static final int MAX_SIZE = 1080;

    private final MutableLiveData<Bitmap> mPreviewBitmap = new MutableLiveData<>();
    private final MutableLiveData<List<FilterItem>> mFilterList = new MutableLiveData<>();
    private final ScanFileStore mFileStore;
    private Bitmap mOriginBitmap;

    public PicturesFilterViewModel(@NonNull Application application) {
        super(application);
        mFileStore = new ScanFileStore(application);
    }

    public MutableLiveData<Bitmap> getPreviewBitmap() {
        return mPreviewBitmap;
    }

    public MutableLiveData<List<FilterItem>> getFilterList() {
        return mFilterList;
    }

    public ScanFileStore getFileStore() {
        return mFileStore;
    }

    /** Entrance "1" takes the first page; otherwise the page whose picture is at the path. */
    public DocumentPicModel loadPicture(String entranceType, String path) {
        List<DocumentPicModel> pictures = DocumentRepository.getInstance().getPictures();
        if ("1".equals(entranceType)) {
            return pictures.isEmpty() ? null : pictures.get(0);
        }
        for (DocumentPicModel picture : pictures) {
            if (path != null && (path.equals(picture.getPath()) || path.equals(picture.getLabel()))) {
                return picture;
            }
        }
        return null;
    }

    public void setOriginBitmap(Bitmap bitmap) {
        mOriginBitmap = bitmap;
    }

    /** Draws every filter in the background, then shows the page with the page's own filter. */
    public void loadFilters(DocumentPicModel picture, List<FilterItem> filters) {
        ThreadUtils.runInBackground(() -> {
            Bitmap origin = mOriginBitmap;
            if (origin == null || origin.isRecycled()) {
                origin = BitmapUtils.decodeSampledBitmap(getApplication(), picture.getPath(),
                        MAX_SIZE, MAX_SIZE);
            }
            if (origin == null) {
                return;
            }
            int selected = picture.getIndex() == -1 ? TYPE_ENHANCE : picture.getIndex();
            Bitmap preview = null;
            for (FilterItem item : filters) {
                item.bitmap = applyFilter(origin, item.type);
                if (item.type == selected) {
                    preview = item.bitmap;
                }
            }
            mFilterList.postValue(filters);
            if (preview != null) {
                mPreviewBitmap.postValue(preview);
            }
        });
    }

    public static Bitmap applyFilter(Bitmap origin, int type) {
        ColorMatrix matrix = new ColorMatrix();
        switch (type) {
            case TYPE_ENHANCE:
                float contrast = 1.3f;
                float offset = 128 * (1 - contrast) + 20;
                matrix.set(new float[]{
                        contrast, 0, 0, 0, offset,
                        0, contrast, 0, 0, offset,
                        0, 0, contrast, 0, offset,
                        0, 0, 0, 1, 0});
                break;
            case TYPE_BLACK_WHITE:
                // Luminance pushed far from the middle grey turns each pixel black or white.
                float k = 20f;
                float bias = 128 - 128 * k;
                float[] row = {0.299f * k, 0.587f * k, 0.114f * k, 0, bias};
                matrix.set(new float[]{
                        row[0], row[1], row[2], 0, bias,
                        row[0], row[1], row[2], 0, bias,
                        row[0], row[1], row[2], 0, bias,
                        0, 0, 0, 1, 0});
                break;
            case TYPE_GRAY:
                matrix.setSaturation(0);
                break;
            default:
                return origin.copy(Bitmap.Config.ARGB_8888, false);
        }
        Bitmap result = Bitmap.createBitmap(origin.getWidth(), origin.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(result).drawBitmap(origin, 0, 0, paint);
        return result;
    }
}
