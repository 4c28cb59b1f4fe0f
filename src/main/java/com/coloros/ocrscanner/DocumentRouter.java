package com.coloros.ocrscanner;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.coloros.ocrscanner.document.PicturesEditActivity;
import com.coloros.ocrscanner.document.PicturesPreviewActivity;
import com.coloros.ocrscanner.document.ScanOcrResultActivity;
import com.coloros.ocrscanner.repository.local.album.MediaBean;
import com.coloros.ocrscanner.utils.AppUtils;
import com.coloros.ocrscanner.utils.CommonUtils;
import com.coloros.ocrscanner.utils.LogUtils;
import com.coloros.ocrservice.OcrResult;
import com.oplus.scanner.common.utils.ToastUtils;

import java.util.ArrayList;

/** Starts the older tree's result screens. */
public final class DocumentRouter {
    private static final String TAG = "DocumentRouter";
    private static final String SHOPPING_RESULT = "com.coloros.ocrscanner.shopping.ShoppingResultActivity";
    private static final String PICTURES_CUT = "com.coloros.ocrscanner.document.PicturesCutActivity";
    private static final String PICTURES_FILTER = "com.coloros.ocrscanner.document.PicturesFilterActivity";
    /** The cut and filter screens answer with these result codes too. */
    private static final int REQUEST_CUT = 4;
    private static final int REQUEST_FILTER = 5;
    /** The album picker reads the preview's answer under this request code. */
    private static final int REQUEST_PREVIEW = 5;
    private static final int REQUEST_SCAN_CUT = 6;
    private static final int REQUEST_SCAN_FILTER = 7;
    private static final int REQUEST_EDIT = 8;
    private static final int REQUEST_RESULT = 9;

    private DocumentRouter() {
    }

    /**
     * Opens the shopping result for a picture searched before; from tells the result screen where
     * the picture came from ("1": the history).
     */
    public static void openDocument(Context context, String picturePath, String from) {
        Intent intent = new Intent();
        intent.setClassName(context, SHOPPING_RESULT);
        intent.putExtra("extra_scan_image_path", picturePath);
        intent.putExtra("extra_bitmap_from", from);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtils.error(TAG, "openDocument: no shopping result screen: " + e.getMessage());
        }
    }

    /** Opens the corner cut of one page; entrance "1" edits the first temporary picture. */
    public static void startCutActivity(Activity activity, String picturePath, String entrance) {
        startPageEditor(activity, PICTURES_CUT, picturePath, entrance, REQUEST_CUT);
    }

    /** Opens the filters of one page. */
    public static void startFilterActivity(Activity activity, String picturePath, String entrance) {
        startPageEditor(activity, PICTURES_FILTER, picturePath, entrance, REQUEST_FILTER);
    }

    private static void startPageEditor(Activity activity, String screen, String picturePath,
                                        String entrance, int requestCode) {
        Intent intent = new Intent();
        intent.setClassName(activity, screen);
        intent.putExtra("extra_scan_image_path", picturePath);
        intent.putExtra("extra_entrance_key", entrance);
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            LogUtils.error(TAG, "no page editor " + screen + ": " + e.getMessage());
        }
    }

    /** The one-page scan opens the corner cut; it reads the answer under request code 6. */
    public static void openCut(Activity activity, String picturePath, String entrance) {
        startPageEditor(activity, PICTURES_CUT, picturePath, entrance, REQUEST_SCAN_CUT);
    }

    /** The one-page scan opens the filters; it reads the answer under request code 7. */
    public static void openFilter(Activity activity, String picturePath, String entrance) {
        startPageEditor(activity, PICTURES_FILTER, picturePath, entrance, REQUEST_SCAN_FILTER);
    }

    /** Opens the pages' editor on the page at position. */
    public static void openEdit(Activity activity, int position) {
        Intent intent = new Intent(activity, PicturesEditActivity.class);
        intent.putExtra("recognize_edit_page", position);
        activity.startActivityForResult(intent, REQUEST_EDIT);
    }

    /** Shows the recognised pages' text; the pages screen reads the answer under request code 9. */
    public static void openResult(Activity activity, boolean recognizeNote, ArrayList<OcrResult> results,
                                  boolean scanMultiple) {
        ArrayList<String> contents = new ArrayList<>();
        for (OcrResult result : results) {
            contents.add(result.text);
        }
        Intent intent = new Intent(activity, ScanOcrResultActivity.class);
        intent.putStringArrayListExtra("extra_ocr_content", contents);
        intent.putExtra("extra_ocr_document_only", recognizeNote);
        intent.putExtra("scan_multiple", scanMultiple);
        activity.startActivityForResult(intent, REQUEST_RESULT);
    }

    /**
     * Hands the text to the notes app as a new note. With checkInstalled, a device without a notes
     * app gets a toast instead.
     */
    public static void openNote(Activity activity, boolean checkInstalled, String text) {
        String notePackage = AppUtils.getNotePackage(activity);
        if (checkInstalled && notePackage == null) {
            ToastUtils.showToast(activity, R.string.no_note);
            return;
        }
        Intent intent = new Intent("action.nearme.note.textnote");
        if (!TextUtils.isEmpty(notePackage)) {
            intent.setPackage(notePackage);
        }
        intent.putExtra("extra_ocr_result", text);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtils.error(TAG, "openNote: no notes app: " + e.getMessage());
        }
    }

    /** Shows the chosen pictures large, where the user may still unselect some. */
    public static void openPreview(Activity activity, ArrayList<MediaBean> pictures) {
        Intent intent = new Intent(activity, PicturesPreviewActivity.class);
        intent.putExtra("extra_pic_preview", pictures);
        activity.startActivityForResult(intent, REQUEST_PREVIEW);
    }

    /** Opens the system translate app, where the offline translation packages are downloaded. */
    public static void openOfflinePackageDownload(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(CommonUtils.TRANSLATE_PACKAGE);
        if (intent == null) {
            ToastUtils.showToast(context, R.string.guide_to_download_offline_package);
            return;
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
