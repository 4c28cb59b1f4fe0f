/*
 * Runs the camera scanning screen: it builds one helper object per concern in initView, opens the
 * camera through CameraManager, and routes taps, flings, volume keys, album picks and edit results
 * to the helper for the current mode. menuIndex is the state every path shares, and
 * onMenuItemSelected and onCameraOpened push it into all helpers through setMode. The camera opens
 * only when onResume has cleared paused and surfaceCreated has set surfaceReady. The permission
 * callback doAfterGranted then calls startPreviewIfNeeded and initCamera2, and skipCamera can hold
 * that back while another screen is launched. Touches go through dispatchTouchEvent into a
 * GestureDetector that either focuses the camera or switches menus, and a give-up dialog stands
 * between a menu switch and unsaved document pages.
 */
package com.coloros.ocrscanner.camera;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.coloros.ocrscanner.DocumentRouter;
import com.coloros.ocrscanner.PermissionHelper;
import com.coloros.ocrscanner.R;
import com.coloros.ocrscanner.ScannerApp;
import com.coloros.ocrscanner.base.BaseActivity;
import com.coloros.ocrscanner.camera.component.CameraMenuUi;
import com.coloros.ocrscanner.camera.component.CameraTopToolUI;
import com.coloros.ocrscanner.camera.component.DocumentHandler;
import com.coloros.ocrscanner.camera.component.FlashHandler;
import com.coloros.ocrscanner.camera.component.MenuViewHolder;
import com.coloros.ocrscanner.camera.component.ObjectHandler;
import com.coloros.ocrscanner.camera.component.PickerHandler;
import com.coloros.ocrscanner.camera.component.PreviewController;
import com.coloros.ocrscanner.camera.component.ScanModeHandler;
import com.coloros.ocrscanner.camera.component.ShoppingHandler;
import com.coloros.ocrscanner.camera.component.TvHandler;
import com.coloros.ocrscanner.camera.component.VerticalWheel;
import com.coloros.ocrscanner.camera.component.ZoomHandler;
import com.coloros.ocrscanner.repository.local.document.DocumentRepository;
import com.coloros.ocrscanner.shortcut.ShortcutHelper;
import com.coloros.ocrscanner.utils.AppUtils;
import com.coloros.ocrscanner.utils.BitmapUtils;
import com.coloros.ocrscanner.utils.BlackListStore;
import com.coloros.ocrscanner.utils.CommonUtils;
import com.coloros.ocrscanner.utils.DeviceUtils;
import com.coloros.ocrscanner.utils.DisplayUtils;
import com.coloros.ocrscanner.utils.FileUriUtils;
import com.coloros.ocrscanner.utils.LogUtils;
import com.coloros.ocrscanner.utils.PermissionUtils;
import com.coloros.ocrscanner.utils.StatisticsUtils;
import com.coloros.ocrscanner.utils.ThreadUtils;
import com.coloros.ocrscanner.utils.ToastUtils;
import com.coloros.ocrscanner.view.RotateLottieAnimationView;
import com.coloros.ocrscanner.view.TvImageView;
import com.coloros.ocrscanner.widget.RectView;
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder;
import com.oplus.ocrclient.OcrClient;
import com.oplus.scanengine.sdk.QBarScanResult;
import com.oplus.supertext.core.di.SuperTextInitializer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import scanengine.ScanEngine;

/**
 * Implements callbacks for the surface view, permission helper, menu, camera manager, image editor
 * and vertical wheel, so all of them report back to this one object. Almost every callback reads
 * or updates menuIndex.
 */
public class CameraActivity extends BaseActivity implements View.OnClickListener,
        CameraSurfaceView.SurfaceCreatedCallback, PermissionHelper.JumpListener, CameraMenuUi.OnItemSelectedListener,
        CameraManager.PreviewListener, ImageEditor.EditCallback, VerticalWheel.ScrollController {

    private static final String TAG = "CameraActivity";

    /**
     * Menu indices passed to every helper through setMode and stored in the saved state under
     * KEY_MENU_INDEX. MENU_NONE means no mode is chosen yet; resolveMenuIndex maps intent actions
     * onto the other values.
     */
    public static final int MENU_NONE = -1;
    public static final int MENU_CAMERA = 0;
    public static final int MENU_CODE = 1;
    public static final int MENU_OBJECT = 2;
    public static final int MENU_DOCUMENT = 3;
    public static final int MENU_SHOPPING = 4;

    /**
     * Also passed to the PickerHandler constructor, and chosen by resolveMenuIndex for the
     * document action when none of its document conditions hold.
     */
    public static final int MENU_PICKER = 5;

    /**
     * Upper bound on document pages. The album button opens a multi-select for the remaining room:
     * with 7 pages held it allows 3 more picks, and at 10 it shows a count toast instead.
     */
    public static final int MAX_DOCUMENT_COUNT = 10;
    public static final float FLIP_RATIO = 0.5f;

    private static final String KEY_MENU_INDEX = "CurrentMenuIndex";
    private static final String KEY_RESTORE_LANGUAGE = "restoreLanguagePickerState";
    private static final String KEY_RESTORE_DOCUMENT = "restoreDocumentModelState";
    private static final String KEY_RESTORE_FROM_NOTE = "restore_from_note";
    private static final String KEY_RESTORE_FOLD = "restore_fold_status";
    private static final String KEY_RESTORE_SHORT_DIALOG = "restore_short_dialog";
    private static final String COST_TIME_TAG = "camera_activity_cost_time";

    /**
     * In object mode, an album picture whose width or height is below this many pixels is rejected
     * with the "object too small" toast before any result screen opens.
     */
    private static final int MIN_IMAGE_SIZE = 200;
    /**
     * A fling switches menus only if it travels more than SCROLL_THRESHOLD px horizontally, less
     * than MAX_SCROLL_Y px vertically, and faster than MIN_FLING_VELOCITY px/s horizontally.
     */
    private static final int SCROLL_THRESHOLD = 50;
    private static final int MAX_SCROLL_Y = 500;
    private static final int MIN_FLING_VELOCITY = 200;
    /**
     * Delay before the measured preview size is applied to the views in fixPositionForUi.
     */
    private static final int LAYOUT_DELAY_MS = 300;
    /**
     * A volume-key press whose down time is within this many ms of the last recorded key down time
     * is swallowed without taking a picture.
     */
    private static final int KEY_REPEAT_DELAY_MS = 600;
    /**
     * Shared debounce window for the shutter button, the album button and touches in the picker
     * capture area, and the time after a capture until taps are accepted again.
     */
    private static final long CLICK_INTERVAL_MS = 1300;
    /**
     * Time after a capture until flings may switch menus again; it is shorter than
     * CLICK_INTERVAL_MS, so swiping comes back before tapping.
     */
    private static final long SWIPE_DELAY_MS = 800;
    private static final long TOUCH_DELAY_MS = 800;
    /**
     * recognizeBitmap only recognizes bitmaps strictly smaller than both bounds; a 4000 x 3000
     * picture is already refused because its width is not below 4000.
     */
    private static final int MAX_IMAGE_WIDTH = 4000;
    private static final int MAX_IMAGE_HEIGHT = 6000;

    private ImageView previewImageView;
    private CameraSurfaceView surfaceView;
    /**
     * Set once showLastFrame has put a frozen frame over the preview. onResume clears it, and
     * until then further showLastFrame calls return at once.
     */
    public boolean lastFrameShown;
    private ImageView backIcon;
    private ImageView defaultBgView;
    private RectView rectView;
    private RelativeLayout rootLayout;

    private CameraManager cameraManager;

    private MenuViewHolder menuViewHolder;
    private ScanModeHandler scanModeHandler;
    private ObjectHandler objectHandler;
    private FlashHandler flashHandler;
    private PickerHandler pickerHandler;
    private DocumentHandler documentHandler;
    private PreviewController previewController;
    private CameraTopToolUI topToolUi;
    private ShoppingHandler shoppingHandler;
    private TvHandler tvHandler;

    private PermissionHelper permissionHelper;

    private CameraMenuUi cameraMenuUi;
    /**
     * Down time of the last volume key press that was not debounced. Held-key repeats also store
     * their down time here.
     */
    private long lastKeyDownTime;
    private long lastMenuSwitchTime;
    /**
     * Time of the last accepted album or shutter click. The shutter, album and picker-area checks
     * all compare against it, so one action blocks the others for CLICK_INTERVAL_MS.
     */
    private long lastActionTime = 0L;
    public boolean oldUser = false;
    /**
     * Both flags are cleared by disableShutterTemporarily and restored by delayed posts. The
     * gesture listener ignores taps and flings while touchEnabled is false, and ignores fling menu
     * switches while swipeEnabled is false.
     */
    public boolean touchEnabled = true;
    public boolean swipeEnabled = true;
    /**
     * Menu change waiting to run. It is either run at once or, when document pages would be lost,
     * run by the give-up dialog's delete button.
     */
    private Runnable pendingAction;
    /**
     * Current mode. It is MENU_NONE until initView resolves it from the intent or the saved state.
     */
    private int menuIndex = MENU_NONE;
    /**
     * Menu item the user tapped or scrolled to while pages were pending. The give-up dialog
     * selects it on delete and resets it to MENU_NONE on cancel.
     */
    private int clickedMenuIndex = -1;

    private OrientationListener orientationListener;
    private boolean fromNote;
    /**
     * True between surfaceCreated and onSurfaceDestroyed. initCamera2 refuses to open the camera
     * while it is false.
     */
    private boolean surfaceReady;
    private boolean torchOn;
    private boolean fromDocVault;

    private TvImageView tvImageView;
    private ZoomHandler zoomHandler;
    private VelocityTracker velocityTracker;
    private GestureDetector gestureDetector;
    private int previewMarginTop;
    /**
     * Starts as true so that nothing opens the camera before the first onResume; onPause sets it
     * back.
     */
    private boolean paused = true;
    private boolean mistouchFlag;
    private BroadcastReceiver surfaceErrorReceiver;
    private AlertDialog errorDialog;
    /**
     * Guards initOcrEngine so the OCR client is initialised once per activity life. onDestroy
     * releases the client and clears the flag.
     */
    private Boolean ocrInitialized = false;
    private CameraViewModel viewModel;
    private String entrancePackage = "com.coloros.assistantscreen";
    private boolean showBackIcon;
    private AlertDialog giveUpDialog;
    /**
     * Last snapped device orientation in degrees (0, 90, 180 or 270), or -1 before the first
     * sensor reading. snapOrientation treats -1 as "always snap".
     */
    private int orientation2 = -1;
    /**
     * Fold status recorded when the preview size is applied; it is written to and read back from
     * the saved state.
     */
    private int lastFoldStatus = -1;

    /**
     * When true, onCreate finished the activity before building anything, and onDestroy skips all
     * cleanup for that reason.
     */
    private boolean inMultiWindow;
    // when set, startPreviewIfNeeded() does not open the camera
    private boolean skipCamera;

    /**
     * Registered through LocalBroadcastManager in onCreate and unregistered in onDestroy. On the
     * privacy policy action it releases the permission helper.
     */
    private BroadcastReceiver privacyPolicyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.coloros.ocrscanner.again.privacy.policy":
                    LogUtils.debug(TAG, "onReceive: ACTION_AGAIN_PRIVACY_POLICY");
                    if (permissionHelper != null) {
                        permissionHelper.release();
                    }
                    break;
            }
        }
    };

    /**
     * Adjusts the preview and the views around it to the preview size.
     */
    private void fixPositionForUi(int previewHeight, int realHeight) {
        // A negative size means the camera has not reported a usable preview, so the layout is
        // left unchanged.
        if (previewHeight < 0) {
            LogUtils.error(TAG, "fixedPositionForUI::previewValue invalid");
            return;
        }

        LogUtils.debug(TAG, "fixedPositionForUI::previewHeight is: " + previewHeight + " and realHeight is: " + realHeight);
        // onPreviewSizeChanged passes its width argument as previewHeight and its height argument
        // as realHeight; for 1080 and 1440 the ratio handed to the preview controller is 1440 /
        // 1080 ≈ 1.333.
        float ratio = (float) realHeight / (float) previewHeight;

        previewController.setRatio(ratio);
        // Fold screens fix the preview height and lay out the area below it, while other screens
        // fix the preview width and centre it. Both layouts run after LAYOUT_DELAY_MS rather than
        // at once.
        if (isFoldScreen()) {
            ThreadUtils.runDelayed(() -> layoutPreviewHeight(realHeight), LAYOUT_DELAY_MS);
        } else {
            LogUtils.debug("camera_init", "not fold screen");
            ThreadUtils.runDelayed(() -> layoutPreviewWidth(realHeight), LAYOUT_DELAY_MS);
        }
        lastFoldStatus = DeviceUtils.DisplayHelper.getFoldStatus(this);
    }

    public View getMenuView() {
        return menuViewHolder != null ? menuViewHolder.getMenuView() : null;

    }

    @Override
    protected void onContentViewSet() {
        // Lays the window out edge to edge behind transparent status and navigation bars, and
        // keeps the screen on while the camera screen is visible.
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        // setFlags applies the value only to the bits in the mask. The value
        // ~FLAG_LAYOUT_INSET_DECOR has that bit at zero, so this clears the flag and leaves every
        // other window flag as it was.
        window.setFlags(~WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR,
                WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
        // These two window methods exist only from API 30, so older releases rely on the system UI
        // flags set below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.setDecorFitsSystemWindows(false);
            window.setNavigationBarContrastEnforced(false);
        }
        View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // Clearing SYSTEM_UI_FLAG_LIGHT_STATUS_BAR keeps the status bar icons light over the dark
        // camera preview, and keeps the fullscreen layout flag set on the line above.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & (~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR));
    }

    public PreviewController getPreviewController() {
        return previewController;
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    public View getShutterButton() {
        return menuViewHolder != null ? menuViewHolder.getShutterButton() : null;
    }

    /**
     * Returns the same value as getCurrentMenuIndex.
     */
    public int getMenuIndex() {
        return menuIndex;
    }

    public int getCurrentMenuIndex() {
        return menuIndex;
    }

    /**
     * Before initView creates the document handler this returns a fresh empty list rather than
     * null, so onSaveInstanceState and the album count can call size and isEmpty without a null
     * check.
     */
    public ArrayList<String> getUiDocList() {
        return documentHandler != null ? documentHandler.getUiDocs() : new ArrayList<>();
    }

    public boolean isFromDocVault() {
        return fromDocVault;
    }

    public boolean isFromNote() {
        return fromNote;
    }

    public boolean isProcessing() {
        return previewController != null && previewController.isBusy();
    }

    public View getTorchButton() {
        return menuViewHolder != null ? menuViewHolder.getTorchButton() : null;
    }

    public TvImageView getTvImageView() {
        return tvImageView;
    }

    /**
     * Permission callback. It sets up the OCR engine only the first time in this activity life and
     * registers the surface-measure error receiver only once; on every call it then tries to start
     * the preview, so repeated grants only retry opening the camera.
     */
    @Override
    public void doAfterGranted() {
        LogUtils.debug(TAG, "doAfterGranted()");
        if (!ocrInitialized) {
            LogUtils.warn(TAG, "init ocr");
            initOcrEngine();
            ocrInitialized = Boolean.TRUE;
        }
        LogUtils.debug(TAG, "isfold: " + isFold() + ", doAfterGranted(), mLastFoldStatus: " + lastFoldStatus);
        if (surfaceErrorReceiver == null) {
            LogUtils.debug(TAG, "register receiver");
            surfaceErrorReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    LogUtils.debug(TAG, "show error dialog");
                    showCameraErrorDialog();
                }
            };
            // This receiver turns a local surface-measure error broadcast into the camera error
            // dialog. onDestroy unregisters it.
            LocalBroadcastManager.getInstance(this).registerReceiver(surfaceErrorReceiver,
                    new IntentFilter("coloros.intent.action.ACTION_SURFACE_MEASURE_ERR"));
        }
        startPreviewIfNeeded();
    }

    /**
     * Opens the camera only when the activity is resumed and the surface exists; otherwise it
     * returns quietly, and a later surfaceCreated or onResume pass retries. Both open results are
     * posted to the UI thread and dropped once the activity is finishing or destroyed, so neither
     * onCameraOpened nor the error dialog runs on a dead window.
     */
    private void initCamera2() {
        if (paused || !surfaceReady) {
            LogUtils.debug(TAG, "initCamera surfaceView is Paused or not Created");
            return;
        }
        SurfaceView surfaceView = this.surfaceView;
        // Once surfaceReady is true, a missing surface view or holder is treated as a programming
        // error and thrown instead of being ignored.
        if (surfaceView == null || surfaceView.getHolder() == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        LogUtils.debug(TAG, "initCamera, do openDriverAndPreview()");
        cameraManager.openCamera(this.surfaceView, new CameraManager.OpenCallback() {
            @Override
            public void onSuccess() {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isActivityAlive()) {
                            onCameraOpened();
                        }
                    }
                });
            }

            @Override
            public void onError(final Exception c) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtils.debug(TAG, "" + c);
                        if (isActivityAlive()) {
                            showCameraErrorDialog();
                        }
                    }
                });
            }
        });
    }

    private void initOcrEngine() {
        OcrClient ocrEngine = ScanEngine.getOcrComponent().getOcrClient();
        // The detect type depends on whether the OCR service reports the supportDetObject feature;
        // init then receives the application context, not this activity.
        if (CommonUtils.isFeatureSupported(this, "com.coloros.ocrservice", "supportDetObject")) {
            ocrEngine.setDetectType(13);
        } else {
            ocrEngine.setDetectType(5);
        }
        ocrEngine.init(ScannerApp.getAppContext());
    }

    /**
     * Reads the launch intent, then builds every helper. type, when not MENU_NONE, overrides the
     * menu resolved from the action; onCreate uses it to pass the index restored from saved state.
     * The helpers are created even when the intent is null, which matters because onResume,
     * onPause and the touch paths use them without null checks. onNewIntent can call this again
     * after tearing the helpers down.
     */
    private void initView(int type) {
        Intent intent = getIntent();
        if (intent != null) {
            String action = intent.getAction();
            LogUtils.debug(TAG, "initView action:" + action);

            menuIndex = resolveMenuIndex(action);
            if (type != MENU_NONE)
                menuIndex = type;

            // Extras come from other apps' intents. A failure to read them is logged and the
            // default values are kept, so a malformed intent does not stop the screen from
            // starting.
            try {
                if (MENU_DOCUMENT == menuIndex) {
                    fromNote = intent.getBooleanExtra("extra_ocr_document_only", false);
                    fromDocVault = intent.getBooleanExtra("extra_scandoc_from_docvault", false);
                }
                showBackIcon = intent.getBooleanExtra("need_show_backicon", false);
            } catch (Exception e) {
                LogUtils.error(TAG, "reportEntrance getBooleanExtra error:" + e.toString());
            }

            String fromPackage = null;
            try {
                fromPackage = intent.getStringExtra("extra_from_package");
            } catch (Exception e) {
                LogUtils.error(TAG, "reportEntrance getStringExtra error:" + e.toString());
            }
            // An explicit source package wins. Without one, a note caller gets the note package
            // and a forced back icon, a document-vault caller gets the vault package, and
            // everything else counts as the default entrance.
            if (!TextUtils.isEmpty(fromPackage)) {
                entrancePackage = fromPackage;
            } else {
                if (fromNote) {
                    entrancePackage = "com.coloros.note";
                    showBackIcon = true;
                } else if (fromDocVault) {
                    entrancePackage = "com.os.docvault";
                } else {
                    entrancePackage = "com.coloros.assistantscreen";
                }
            }
            LogUtils.debug(TAG, "initView mEntrancePackage:" + entrancePackage);
            ShortcutHelper.setEntrancePackage(entrancePackage);
            // Runs after menuIndex has been resolved above, so the entry event carries the mode's
            // type code.
            reportEnterApp(entrancePackage);
        }

        previewImageView = (ImageView) findViewById(R.id.preview_layout_imgv);
        surfaceView = (CameraSurfaceView) findViewById(R.id.surface_view);
        surfaceView.setCallback(this);
        backIcon = (ImageView) findViewById(R.id.back_icon);
        // Qingting displays move the back icon further down by a fixed dimension.
        if (DeviceUtils.DisplayHelper.isQingting()) {
            ((RelativeLayout.LayoutParams) (backIcon.getLayoutParams())).topMargin = getResources().getDimensionPixelOffset(R.dimen.dp_48);
        }
        backIcon.setVisibility(showBackIcon ? View.VISIBLE : View.GONE);
        backIcon.setOnClickListener(this);
        rootLayout = findViewById(R.id.main_layout);
        menuViewHolder = new MenuViewHolder(this);
        scanModeHandler = new ScanModeHandler(this);
        objectHandler = new ObjectHandler(this);
        zoomHandler = new ZoomHandler(this, MENU_NONE);
        flashHandler = new FlashHandler(this, MENU_NONE);
        pickerHandler = new PickerHandler(this, MENU_PICKER);
        documentHandler = new DocumentHandler(this, fromNote, fromDocVault);
        previewController = new PreviewController(this);
        topToolUi = new CameraTopToolUI(this, shortcutManager);
        topToolUi.registerReceiver();
        shoppingHandler = new ShoppingHandler(this, (FrameLayout) findViewById(R.id.view_content));
        tvHandler = new TvHandler(this, fromNote, MENU_NONE);
        tvImageView = tvHandler.getTvImageView();
        // previewMarginTop is the top offset of the preview area on fold screens; tap focus and
        // the fold layout subtract it from screen y.
        if (DeviceUtils.DisplayHelper.isQingting()) {
            previewMarginTop = getResources().getDimensionPixelSize(R.dimen.camera_qingting_preview_margin_top);
        } else {
            previewMarginTop = getResources().getDimensionPixelSize(R.dimen.camera_general_preview_margin_top);
        }
        // The menu is built last because it is inflated into menuViewHolder's layout and
        // initialised with the final menuIndex and entrance flags.
        cameraMenuUi = new CameraMenuUi(this, menuViewHolder.getMenuLayout(), R.layout.view_camera_menu, this);
        cameraMenuUi.init(menuIndex, fromNote, fromDocVault);
    }

    /**
     * Maps a launch action to a menu index, and never returns MENU_NONE. Called from initView, it
     * runs before fromNote is read from the same intent, so the document check sees the value
     * fromNote already had.
     */
    private int resolveMenuIndex(String action) {
        if ("coloros.intent.action.VIEW_OCR".equals(action)) {
            return MENU_DOCUMENT;
        }
        if ("coloros.intent.action.CAMERA_SCANNER".equals(action)) {
            return MENU_CAMERA;
        }
        if ("coloros.intent.action.CODE_SCANNER".equals(action)) {
            return MENU_CODE;
        }
        if ("coloros.intent.action.OBJECT_SCANNER".equals(action)) {
            return MENU_OBJECT;
        }
        // The document scanner action opens document mode when any of three holds: the device is
        // special, the caller is the note app, or the permission check passes. Otherwise it opens
        // the picker, e.g. false, false, false gives MENU_PICKER.
        if ("coloros.intent.action.DOCUMENT_SCANNER".equals(action)) {
            return (CommonUtils.isSpecialDevice() || fromNote
                    || PermissionUtils.checkPermission(this)) ? MENU_DOCUMENT : MENU_PICKER;
        }
        if ("coloros.intent.action.SHOPPING_SCANNER".equals(action)) {
            return MENU_SHOPPING;
        }
        // An unknown or null action falls back to document mode on special devices and to object
        // mode elsewhere.
        return CommonUtils.isSpecialDevice() ? MENU_DOCUMENT : MENU_OBJECT;
    }

    /**
     * Tap-to-focus hit test for non-fold screens. It builds the on-screen rectangle of the centred
     * preview in raw coordinates, then lets the current mode's helper narrow it further. With a
     * screen width of 1080 and a surface width of 900, the rectangle spans x from 90 to 990.
     */
    private boolean canFocusAt(int x, int y) {
        Rect rect = new Rect();
        boolean canFocus = false;
        LogUtils.debug(TAG, "x: " + x + ", y: " + y);
        int left = (DisplayUtils.getScreenWidth() - this.surfaceView.getWidth()) / 2;
        int right = this.surfaceView.getWidth() + left;
        int bottom = DisplayUtils.getScreenHeight();
        LogUtils.debug(TAG, "focusRectInFold before: " + left + ", 0, " + right + ", " + bottom);

        // In landscape the menu layout's width plus dp_38 is cut from the bottom, so taps over the
        // rotated control panel do not focus.
        if (orientation2 == 90 || orientation2 == 270) {
            int offset = getResources().getDimensionPixelSize(R.dimen.dp_38);
            bottom = bottom - menuViewHolder.getMenuLayout().getWidth() - offset;
            LogUtils.debug(TAG, "delete  controlPanel height, bottom: " + bottom);
        }
        if (DisplayUtils.hasNavigationBar()) {
            int navHeight = DisplayUtils.getNavigationBarHeight();
            bottom -= navHeight;
            LogUtils.debug(TAG, "delete navigationBar height, bottom: " + bottom);
        }

        LogUtils.debug(TAG, "focusRectInFold after: " + left + ", 0, " + right + ", " + bottom);
        // A further dp_96 strip at the bottom is always excluded from focusing.
        bottom -= getResources().getDimensionPixelOffset(R.dimen.dp_96);
        rect.set(left, 0, right, bottom);

        canFocus = rect.contains(x, y);
        // In camera and document modes the tap must also fall inside the area that the mode's
        // helper accepts.
        if (menuIndex == MENU_CAMERA) {
            canFocus = canFocus && scanModeHandler.containsTouch(x, y);
        }
        if (menuIndex == MENU_DOCUMENT) {
            canFocus = canFocus && documentHandler.containsTouch(x, y);
        }
        LogUtils.debug(TAG, "can focus: " + canFocus);
        return canFocus;
    }

    /**
     * Fold-screen layout. The preview gets a fixed height, and the space left under it is handed
     * to the helpers. On a 2400 px screen with a 1440 px preview and a 200 px top margin,
     * bottomHeight is 2400 - 1440 - 200 = 760.
     */
    private void layoutPreviewHeight(int previewHeight) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
        params.height = previewHeight;
        int bottomHeight = DisplayUtils.getScreenHeight() - previewHeight - previewMarginTop;
        LogUtils.debug(TAG, "bottomHeight is: " + bottomHeight);
        previewController.setBottomHeight(bottomHeight);
        surfaceView.setLayoutParams(params);
        previewImageView.setLayoutParams(params);
        objectHandler.applyLayout(params);
        documentHandler.setBottomHeight(bottomHeight);
        menuViewHolder.adjustLayout(rootLayout, bottomHeight);
        // The picker is anchored to the bottom right above the lower area only when the display is
        // not full screen; otherwise it keeps its current placement.
        if (!DeviceUtils.DisplayHelper.isFullScreen(this)) {
            pickerHandler.setLayout(Gravity.RIGHT | Gravity.BOTTOM, 0, 0,
                    getResources().getDimensionPixelSize(R.dimen.dp_24),
                    bottomHeight + getResources().getDimensionPixelSize(R.dimen.dp_72));
        }
        // The content frame that holds the mode overlays is given the preview's height and offset,
        // so the overlays line up with the camera image, and only then made visible.
        FrameLayout outerLayer = (FrameLayout) findViewById(R.id.view_content);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) outerLayer.getLayoutParams();
        layoutParams.height = previewHeight;
        layoutParams.setMargins(0, previewMarginTop, 0, 0);
        outerLayer.setLayoutParams(layoutParams);
        outerLayer.setVisibility(View.VISIBLE);
    }

    /**
     * Non-fold layout. The preview gets a fixed width centred on screen, and the picker's right
     * margin is computed from it: on a 2200 px wide screen with a 1600 px preview, the margin is
     * (2200 - 1600) / 2 + 1600 = 1900 plus dp_28.
     */
    private void layoutPreviewWidth(int previewWidth) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
        params.width = previewWidth;
        previewController.setPreviewWidth(previewWidth);
        surfaceView.setLayoutParams(params);
        pickerHandler.setLayout(Gravity.RIGHT | Gravity.BOTTOM, 0, 0,
                ((DisplayUtils.getScreenWidth() - previewWidth) / 2) + previewWidth
                        + getResources().getDimensionPixelOffset(R.dimen.dp_28),
                getResources().getDimensionPixelOffset(R.dimen.dp_96));
        previewImageView.setLayoutParams(params);
        objectHandler.applyLayout(params);
        // Non-fold screens use fixed bottom values for the document handler and the menu layout
        // instead of a value measured from the preview.
        documentHandler.setBottomHeight(getResources().getDimensionPixelSize(R.dimen.dp_41));
        menuViewHolder.adjustLayout(rootLayout, 10);

        FrameLayout outerLayer = (FrameLayout) findViewById(R.id.view_content);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) outerLayer.getLayoutParams();
        layoutParams.width = previewWidth;
        outerLayer.setLayoutParams(layoutParams);
        outerLayer.setVisibility(View.VISIBLE);
    }

    private void showObjectTooSmallError() {
        ToastUtils.showToast(this, R.string.object_small_error);
        restartCameraView2();
    }

    /**
     * Only pictures under both size bounds open the recognition result; larger ones restart the
     * camera view and show the "too large" toast.
     */
    private void recognizeBitmap(Bitmap bitmap, String picturePath) {
        if (bitmap.getWidth() < MAX_IMAGE_WIDTH && bitmap.getHeight() < MAX_IMAGE_HEIGHT) {
            DocumentRouter.openRecognizeResult(this, picturePath);
        } else {
            restartCameraView2();
            ToastUtils.showToastWithIcon(
                    this,
                    getDrawable(R.drawable.ic_launcher),
                    R.string.the_picture_is_too_large_to_be_recognized
            );
        }
    }

    /**
     * Runs on a background thread, started from the picker branch of onActivityResult, so that
     * decoding stays off the UI thread. The outcome is posted back to the UI thread. A null or
     * recycled bitmap is reported with the "too small" toast, which also restarts the camera view.
     */
    private void loadAndRecognizePicture(String picturePath) {
        Bitmap bitmap = BitmapUtils.loadBitmap(this, picturePath);
        if (bitmap != null && !bitmap.isRecycled()) {
            ThreadUtils.runOnUiThread(() -> recognizeBitmap(bitmap, picturePath));
        } else {
            ThreadUtils.runOnUiThread(this::showObjectTooSmallError);
        }
    }

    /**
     * Runs on a background thread when restartCameraView2 finds the camera already open.
     */
    private void restartPreview() {
        cameraManager.stopPreview();
        cameraManager.startPreview();
    }

    private void enableSwipe() {
        swipeEnabled = true;
    }

    private void enableTouch() {
        touchEnabled = true;
    }

    /**
     * Called on the UI thread once the camera is open. It gives every helper the current mode,
     * because the helpers may have been created or reset before the camera existed.
     */
    private void onCameraOpened() {
        LogUtils.debug(TAG, "openCameraAfter");
        if (menuIndex != MENU_NONE) {
            menuViewHolder.setMode(menuIndex);
            scanModeHandler.setMode(menuIndex);
            objectHandler.setMode(menuIndex);
            documentHandler.setMode(menuIndex);
            previewController.setMode(menuIndex);
            tvHandler.setMode(menuIndex);
            zoomHandler.setMode(menuIndex);
            flashHandler.setMode(menuIndex);
            pickerHandler.setMode(menuIndex);
            topToolUi.updateVisibility();
        }
        // A capture disables the shutter, and opening the camera enables it again, but not while
        // the preview controller is still processing a result.
        if (getShutterButton() != null && !isProcessing()) {
            getShutterButton().setEnabled(true);
        }
        scanModeHandler.resume();
        // The orientation listener is created on the first open and re-enabled on each later open;
        // onPause disables it.
        if (orientationListener == null) {
            orientationListener = new OrientationListener(this);
        }
        orientationListener.enable();
    }

    /**
     * skipCamera is set while another screen is launched from an album pick or an OCR hand-off, so
     * that returning does not reopen the camera. onPause, onStop and failed launches clear it.
     */
    private void startPreviewIfNeeded() {
        LogUtils.debug(TAG, "realStartPreview mIsSkipCamera:" + skipCamera);
        if (skipCamera) {
            return;
        }
        initCamera2();
    }

    private void reportEnterApp(String entrance) {
        Map<String, String> statisticsMap = new HashMap<String, String>();
        statisticsMap.put("type", getTypeCodeForEvent(menuIndex));
        statisticsMap.put("packagename", entrance);
        StatisticsUtils.reportEvent(this, "enter_app", statisticsMap);
    }

    private void reportClickEvent(String typeCode, String eventName) {
        Map<String, String> statisticsMap = new HashMap<String, String>();
        statisticsMap.put("type", typeCode);
        StatisticsUtils.reportEvent(this, eventName, statisticsMap);
    }

    /**
     * After a capture, flings come back after SWIPE_DELAY_MS and taps after CLICK_INTERVAL_MS:
     * with a capture at t = 0, menu swipes work again at 800 ms and taps at 1300 ms. The delayed
     * re-enables are posted on the shutter view.
     */
    private void disableShutterTemporarily() {
        touchEnabled = false;
        swipeEnabled = false;

        if (getShutterButton() != null) {
            getShutterButton().postDelayed(() -> enableSwipe(), SWIPE_DELAY_MS);
            getShutterButton().postDelayed(() -> enableTouch(), CLICK_INTERVAL_MS);
        }
    }

    /**
     * Passes the snapped orientation to the menu, the camera manager and the top tool icons
     * together, so that icons and capture rotation stay in step.
     */
    private void updateOrientation(int orientation) {
        menuViewHolder.setOrientation(orientation);
        cameraManager.setOrientation(orientation);
        topToolUi.rotateIcons(orientation);
    }

    /**
     * Stops the instance's animation and clears the shared running flag, even when the view does
     * not exist.
     */
    private void resetTvImage() {
        if (tvImageView != null) {
            tvImageView.reset();
            tvImageView.stop();
            LogUtils.debug(TAG, "setTvImageStatus");
        }

        TvImageView.setGlobalRunning(false);
    }

    /**
     * Touches inside the picker capture area are handled first. Within CLICK_INTERVAL_MS of the
     * last album or shutter action they are dropped by returning false; otherwise they are
     * dispatched normally without gesture detection. Every other event feeds the lazily created
     * velocity tracker and gesture detector before normal dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int tyX = (int) ev.getRawX();
        int tyY = (int) ev.getRawY();
        if (pickerHandler.isInCaptureArea(tyX, tyY)) {
            long diffTime = Math.abs(System.currentTimeMillis() - lastActionTime);
            if (diffTime < CLICK_INTERVAL_MS) {
                return false;
            }
            return super.dispatchTouchEvent(ev);
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        if (gestureDetector == null) {
            this.gestureDetector = new GestureDetector(CameraActivity.this, new GestureListener());
        }
        gestureDetector.onTouchEvent(ev);

        // In document mode with the document menu active, events over the menu view are consumed
        // here, so the menu never receives them; menu changes then come only from the gesture
        // detector, which can ask to keep or discard pages first. When mistouchFlag is set, events
        // pass through until the next ACTION_UP clears it.
        boolean inTouchInslideOfMenu = isTouchInsideView(cameraMenuUi.getView(), ev);
        int action = ev.getActionMasked();
        if (inTouchInslideOfMenu && documentHandler.isDocumentMode() && documentHandler.isDocMenuActive() && menuIndex == MENU_DOCUMENT) {
            if (mistouchFlag) {
                LogUtils.debug(TAG, "dispatchTouchEvent =>mistouch on type document , not scroll Menu intercept");
                if (action == MotionEvent.ACTION_UP) {
                    mistouchFlag = false;
                }
                return super.dispatchTouchEvent(ev);
            } else {
                LogUtils.debug(TAG, "dispatchTouchEvent => on type document , scroll Menu intercept");
                return true;
            }

        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Compares each pointer's event coordinates with the view's window position. The test is
     * strict, so a pointer exactly on an edge is outside. The method returns true as soon as any
     * pointer is inside, and false for a null view.
     */
    private boolean isTouchInsideView(View view, MotionEvent ev) {
        int[] location = new int[2];
        if (view != null) {
            view.getLocationInWindow(location);
            int left = location[0];
            int top = location[1];
            int right = left + view.getWidth();
            int bottom = top + view.getHeight();

            for (int n = 0; n < ev.getPointerCount(); n++) {
                LogUtils.debug(TAG, String.format("inTouchInslideOfView pointer %d: (%f,%f)",
                        ev.getPointerId(n), ev.getX(n), ev.getY(n)));
                if ((ev.getX(n) > left && ev.getX(n) < right)
                        && (ev.getY(n) > top && ev.getY(n) < bottom))
                    return true;
            }
        }
        return false;
    }

    /**
     * The dialog is built once and reused. It cannot be cancelled by back or an outside tap, so
     * the user must pick one of its two buttons. Delete discards all pages and runs pendingAction;
     * when a specific item was tapped or scrolled to, pendingAction is first replaced by selecting
     * clickedMenuIndex. Cancel forgets the tapped index and keeps the pages. Callers set
     * pendingAction or clickedMenuIndex before calling this.
     */
    private void showGiveUpDialog() {
        if (giveUpDialog == null) {
            giveUpDialog = new COUIAlertDialogBuilder(this, R.style.COUIAlertDialog_Bottom).setMessage(R.string.scanner_camera_give_up)
                    .setCancelable(false)
                    .setNeutralButton(R.string.scanner_shop_delete_text, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            documentHandler.discardAll();
                            if (clickedMenuIndex != MENU_NONE) {
                                pendingAction = new Runnable() {
                                    @Override
                                    public void run() {
                                        cameraMenuUi.selectItem(clickedMenuIndex);
                                    }
                                };
                            }
                            pendingAction.run();
                        }
                    }).setNegativeButton(R.string.historic_select_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            clickedMenuIndex = MENU_NONE;
                        }
                    }).create();

        }
        // Guards against stacking the same dialog when several gestures arrive while it is already
        // open.
        if (!giveUpDialog.isShowing()) {
            giveUpDialog.show();
        }
    }

    private boolean isActivityAlive() {
        return !isFinishing() && !isDestroyed();
    }

    /**
     * Turns the touches fed in by dispatchTouchEvent into focus taps and menu swipes.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Returning true on down makes the detector follow the whole gesture; without it, onFling
         * and onSingleTapUp are not delivered.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        private void scrollPrevMenu() {
            cameraMenuUi.scrollPrev();
        }

        private void scrollNextMenu() {
            cameraMenuUi.scrollNext();
        }

        private void selectMenu(int item) {
            cameraMenuUi.selectItem(item);
        }

        /**
         * Ignored while touch is disabled or a result is processing. While the document menu is
         * active, the fling must also start inside the document handler's area. A finger moving
         * left switches to the previous item and a finger moving right to the next: from x = 600
         * to x = 400 at 1500 px/s the difference is 200 > 50, so scrollPrev runs. The fling is
         * always consumed.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (e1 == null || e2 == null) {
                return true;
            }
            if (!touchEnabled) {
                return true;
            }
            if (isProcessing()) {
                return true;
            }

            final int index = e1.getActionIndex();
            final int x = (int) (e1.getX(index) + 0.5f);
            final int y = (int) (e1.getY(index) + 0.5f);
            if (documentHandler.isDocMenuActive() && !documentHandler.containsTouch(x, y)) {
                return true;
            }

            // True when a menu switch would drop unsaved document pages; the switch is then stored
            // in pendingAction and waits for the give-up dialog instead of running at once.
            boolean allow = documentHandler.isDocumentMode() && documentHandler.isDocMenuActive() && menuIndex == MENU_DOCUMENT;
            if (swipeEnabled) {
                if ((e1.getX() - e2.getX()) > SCROLL_THRESHOLD
                        && Math.abs(e1.getY() - e2.getY()) < MAX_SCROLL_Y && Math.abs(velocityX) > MIN_FLING_VELOCITY) {
                    pendingAction = () -> scrollPrevMenu();
                    if (allow) {
                        showGiveUpDialog();
                    } else {
                        pendingAction.run();
                    }

                } else if ((e2.getX() - e1.getX()) > SCROLL_THRESHOLD
                        && Math.abs(e1.getY() - e2.getY()) < MAX_SCROLL_Y && Math.abs(velocityX) > MIN_FLING_VELOCITY) {
                    pendingAction = () -> scrollNextMenu();
                    if (allow) {
                        showGiveUpDialog();
                    } else {
                        pendingAction.run();
                    }
                }
            }

            return true;
        }

        /**
         * A tap either focuses the camera at that point or, when it is outside the focusable area,
         * acts as a click on a menu item. Nothing happens until the camera is open, while touch is
         * disabled, or while processing.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (cameraManager == null || !cameraManager.isOpened()) {
                return true;
            }
            if (!touchEnabled) {
                return true;
            }

            if (isProcessing()) {
                return true;
            }

            boolean canFocus;
            final int index = e.getActionIndex();
            final int x = (int) (e.getX(index) + 0.5f);
            final int y = (int) (e.getY(index) + 0.5f);
            // On fold screens every check must pass: the menu UI's and menuViewHolder's
            // containsTouch, plus the current mode helper's area test. The picker mode adds no
            // extra test.
            if (isFoldScreen()) {
                canFocus = cameraMenuUi.containsTouch(x, y) && menuViewHolder.containsTouch(x, y);
                switch (menuIndex) {
                    case MENU_CAMERA:
                        canFocus &= scanModeHandler.containsTouch(x, y);
                        break;
                    case MENU_CODE:
                        canFocus &= previewController.containsTouch(x, y);
                        break;
                    case MENU_OBJECT:
                        canFocus &= objectHandler.containsTouch(x, y);
                        break;
                    case MENU_DOCUMENT:
                        canFocus &= documentHandler.containsTouch(x, y);
                        break;
                    case MENU_SHOPPING:
                        canFocus &= shoppingHandler.containsTouch(x, y);
                        break;
                }
            } else {
                canFocus = canFocusAt(x, y);
            }

            // Screen taps are turned into surface coordinates before focusing. On fold screens
            // previewMarginTop is subtracted from y. Elsewhere the centring padding is subtracted
            // from x: on a 1080 px screen with a 900 px surface, x = 500 becomes 410.
            if (canFocus) {
                if (isFoldScreen()) {
                    cameraManager.focusAt(x, y - previewMarginTop, surfaceView.getWidth(), surfaceView.getHeight());
                    pickerHandler.setFocus(x, y - previewMarginTop);
                } else {
                    int paddingX = (DisplayUtils.getScreenWidth() - surfaceView.getWidth()) / 2;
                    cameraManager.focusAt(x - paddingX, y, surfaceView.getWidth(), surfaceView.getHeight());
                    pickerHandler.setFocus(x - paddingX, y);
                }
            } else {
                // The menu hit test uses raw screen coordinates. With unsaved document pages, only
                // an item of a different type opens the give-up dialog and an item of the same
                // type does nothing. Otherwise any hit other than -1 switches at once.
                final int clickIndex = cameraMenuUi.findIndexAt((int) e.getRawX(), (int) e.getRawY());
                clickedMenuIndex = clickIndex;
                pendingAction = () -> selectMenu(clickIndex);
                if (menuIndex == MENU_DOCUMENT && documentHandler.isDocumentMode() && documentHandler.isDocMenuActive()
                        && clickIndex >= 0) {
                    int type = cameraMenuUi.getItemType(clickIndex);
                    if (type != MENU_DOCUMENT) {
                        showGiveUpDialog();
                    }
                } else if (clickIndex != MENU_NONE) {
                    LogUtils.debug(TAG, "mCameraMenuUI clickIndex=" + clickIndex);
                    pendingAction.run();
                }
            }

            return true;
        }
    }

    /**
     * Clears torchOn only when the camera is open and accepts the torch change; the animation is
     * then restarted from the torch view. The torch button is unselected in every case, so the UI
     * shows "off" even when the torch was already off.
     */
    private void turnOffTorch() {
        if (torchOn && cameraManager.isOpened()) {
            if (cameraManager.setTorch(false)) {
                torchOn = false;
                if (tvImageView != null) {
                    tvImageView.reset();
                    RotateLottieAnimationView mIvTorch = findViewById(R.id.iv_torch);
                    tvImageView.start(mIvTorch);
                }
                TvImageView.setGlobalRunning(false);
            }
        }
        if (getTorchButton() != null) {
            getTorchButton().setSelected(false);
        }
    }

    /**
     * Back first cancels a running result and then lets the picker consume it. Volume up and down
     * act as a shutter. Every other key goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogUtils.debug(TAG, "onKeyDown, keycode:" + keyCode);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isProcessing()) {
                previewController.cancel();
                return true;
            }
            if (menuIndex == MENU_PICKER && pickerHandler.consumeBack()) {
                return true;
            }
        }
        boolean isCapture = (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || keyCode == KeyEvent.KEYCODE_VOLUME_UP);
        if (!isCapture) {
            return super.onKeyDown(keyCode, event);
        }

        boolean isShutterButtonActive = (getShutterButton() != null
                && getShutterButton().getVisibility() == View.VISIBLE
                && getShutterButton().isEnabled());
        // A volume press takes a picture only when the shutter button is visible and enabled and
        // the camera is open.
        isShutterButtonActive = isShutterButtonActive & cameraManager.isOpened();
        long keyDownTime = event.getDownTime();

        // Held-key repeats never capture; each one moves the debounce point to the press's down
        // time.
        if (event.getRepeatCount() > 0) {
            lastKeyDownTime = keyDownTime;
            return true;
        }

        // Presses within KEY_REPEAT_DELAY_MS of the last down time are swallowed: after a press at
        // 1000 ms, a press at 1500 ms is ignored and one at 1700 ms is accepted.
        if ((keyDownTime - lastKeyDownTime) <= KEY_REPEAT_DELAY_MS) {
            return true;
        }
        lastKeyDownTime = keyDownTime;

        // The capture is skipped when document mode already holds the maximum number of pages.
        if (isShutterButtonActive && isCapture) {
            if (menuIndex == MENU_DOCUMENT && documentHandler.isFull()) {
                return true;
            }
            if (getShutterButton() != null) {
                getShutterButton().setEnabled(false);
            }
            disableShutterTemporarily();
            cameraManager.takePicture(menuIndex);
        }

        // Volume keys are always consumed here, even when no picture is taken, so they never
        // change the volume on this screen.
        return true;
    }

    /**
     * Undoes showDefaultBgForBarcode; clearing the field lets a later show add a new overlay.
     */
    public void removeDefaultBgForBarcode() {
        try {
            if (rootLayout != null && defaultBgView != null) {
                rootLayout.removeView(defaultBgView);
                defaultBgView = null;
            }
        } catch (Exception e) {
            LogUtils.error(TAG, "removeDefaultBgForBarcode error: " + e.getMessage());
        }
    }

    @Override
    public void onSurfaceDestroyed() {
        LogUtils.debug(TAG, "surfaceDestroyed:" + this.surfaceReady);
        this.surfaceReady = false;
    }

    /**
     * When the camera is open, the torch is turned off and the preview is restarted on a
     * background thread. Otherwise it goes through initCamera2, which does nothing while the
     * activity is paused or the surface is missing.
     */
    public void restartCameraView2() {
        LogUtils.debug(TAG, "restartCameraView()");
        if (cameraManager != null && cameraManager.isOpened()) {
            turnOffTorch();
            ThreadUtils.runBackground(this::restartPreview);
        } else {
            LogUtils.debug(TAG, "restartCameraView initCamera()");
            initCamera2();
        }
    }

    /**
     * Showing the back icon still respects the launch intent's showBackIcon choice; hiding it
     * always hides it. The menu's visibility follows needShow in both cases.
     */
    public void setBackIconVisible(boolean needShow) {
        if (backIcon != null) {
            if (needShow) {
                backIcon.setVisibility(showBackIcon ? View.VISIBLE : View.GONE);
            } else {
                backIcon.setVisibility(View.GONE);
            }
        }
        if (cameraMenuUi != null) {
            cameraMenuUi.setVisible(needShow);
        }
    }

    /**
     * Called by the vertical wheel. It stores index - 1 as the target and asks whether to give up
     * the pages; for index 3, confirming selects item 2.
     */
    @Override
    public void scrollToIndex(int index) {
        clickedMenuIndex = index - 1;
        showGiveUpDialog();
    }

    /**
     * Show puts the camera's last frame over the surface; with no usable frame, the overlay is
     * hidden and cleared instead. Hide clears the overlay only when it is visible.
     */
    public void showLastFrame(boolean show) {
        if (lastFrameShown) {
            return;
        }
        if (show) {
            LogUtils.debug(TAG, "show Last Frame");
            Bitmap bitmap = cameraManager.getLastFrame();
            if (bitmap == null || bitmap.isRecycled()) {
                previewImageView.setVisibility(View.GONE);
                previewImageView.setImageBitmap(null);
                return;
            }
            lastFrameShown = true;
            previewImageView.setImageBitmap(bitmap);
            previewImageView.setVisibility(View.VISIBLE);
        } else {
            if (previewImageView.getVisibility() == View.VISIBLE) {
                LogUtils.debug(TAG, "dismiss last frame");
                previewImageView.setVisibility(View.GONE);
                previewImageView.setImageBitmap(null);
            }
        }
    }

    /**
     * Flips the torch. torchOn and the button's selected state change only when the camera is open
     * and accepts the change. The click is reported in every case.
     */
    public void toggleFlashlight() {
        if (LogUtils.isEnabled()) {
            LogUtils.debug(TAG, "switchFlashlight,mTorchOn:" + torchOn);
        }
        boolean toggled = !torchOn;
        if (cameraManager.isOpened()) {
            if (cameraManager.setTorch(toggled)) {
                torchOn = toggled;
                if (torchOn) {
                    if (getTorchButton() != null) {
                        getTorchButton().setSelected(true);
                    }
                } else {
                    if (getTorchButton() != null) {
                        getTorchButton().setSelected(false);
                    }
                }

            }
        }
        reportClickEvent(getTypeCodeForEvent(menuIndex), "click_flash");
    }

    /**
     * Handles results by request code in order. Codes 4, 3 and 12 return early. Code 2 finishes
     * and falls through to the data checks, and codes 11 and 1 need both data and a uri.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 4 adds multi-selected pages to the document handler. When the screen was launched
        // from the note app, this block is skipped and the result goes on to the checks below.
        if (requestCode == 4 && !fromNote) {
            ArrayList<String> pictureList = null;
            if (resultCode == RESULT_OK && data != null) {
                try {
                    pictureList = data.getStringArrayListExtra("extra_pic_choose");
                } catch (Exception e) {
                    LogUtils.error(TAG, "onActivityResult getStringArrayListExtra error:" + e.toString());
                }
                if (pictureList != null && pictureList.size() > 0) {
                    documentHandler.addPickedImages(pictureList);
                }
            }
            return;
        }
        // Dismisses the ongoing dialog and clears skipCamera, so the preview can open again.
        if (requestCode == 3) {
            dismissOngoingDialog();
            skipCamera = false;
            return;
        }
        // Stores any restored document list through the repository, then refreshes the pages
        // whether or not a list came back.
        if (requestCode == 12) {
            if (data != null) {
                ArrayList resultRepo = data.getParcelableArrayListExtra("RepoDocList");
                if (resultRepo != null) {
                    LogUtils.debug(TAG, "onActivityResult::deal doc list by restore");
                    DocumentRepository.getInstance().saveDocs(resultRepo);
                }
            }
            documentHandler.refreshDocs();
            return;
        }
        // Passes the returned data to this activity's caller with result code 2 and finishes.
        // There is no return here, so the same data still goes through the checks below.
        if (requestCode == 2) {
            if (data != null) {
                setResult(2, data);
                finish();
                LogUtils.debug(TAG, "CameraActivity finish!");
            }
        }

        if (data == null) {
            LogUtils.debug(TAG, "onActivityResult， data is null!");
            return;
        }
        Uri uri = data.getData();
        if (uri == null) {
            LogUtils.debug(TAG, "onActivityResult， uri is null!");
            return;
        }
        // Returns the picked uri to this activity's caller with RESULT_OK and finishes.
        if (requestCode == 11) {
            Intent takeInIntent = new Intent();
            takeInIntent.setData(uri);
            setResult(RESULT_OK, takeInIntent);
            finish();
        }
        // Album pick. The loading indicator is shown, the picture's bounds are read, and the
        // picture is then routed by the current mode.
        if (requestCode == 1) {
            if (menuViewHolder != null) {
                menuViewHolder.setLoading(true);
            }
            BitmapFactory.Options mOptions = null;
            String picPath = null;
            // From Android 10 the uri string is used as the picture path and the bounds are
            // decoded from the uri; on older releases the uri is resolved to a file path first.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                mOptions = BitmapUtils.getOptionsFromUri(uri);
                picPath = uri.toString();
            } else {
                picPath = BitmapUtils.getPathFromUri(this, uri);
                mOptions = BitmapUtils.getOptionsFromPath(picPath);
            }
            // Unreadable bounds, or an object-mode picture under MIN_IMAGE_SIZE on either side,
            // end here with a toast. skipCamera is left unchanged.
            if (mOptions == null || (menuIndex == MENU_OBJECT && (mOptions.outWidth < MIN_IMAGE_SIZE || mOptions.outHeight < MIN_IMAGE_SIZE))) {
                ToastUtils.showToast(this, R.string.object_small_error);
                return;
            }
            // Most branches open another screen, so skipCamera stops onResume from reopening the
            // camera. Branches that stay on this screen or fail to launch set it back to false.
            skipCamera = true;
            final String picturePath = picPath;
            switch (menuIndex) {
                case MENU_CAMERA:
                    DocumentRouter.openCodeResult(this, picturePath);
                    break;
                case MENU_CODE:
                    skipCamera = false;
                    previewController.handleImagePath(picturePath);
                    break;
                case MENU_SHOPPING:
                    ScanEngine.getSuperTextComponent().getSuperTextHelper().prepareImage(this, picPath);
                    if (!DocumentRouter.openShoppingResult(this, picPath, "1")) {
                        ToastUtils.showToast(this, R.string.unknown_error);
                        skipCamera = false;
                    }
                    break;
                case MENU_OBJECT:
                    DocumentRouter.openObjectResult(this, picPath);
                    break;
                // Decoding runs on a background thread, and loadAndRecognizePicture posts the
                // outcome back to the UI thread.
                case MENU_PICKER:
                    ThreadUtils.runBackground(()->{
                        loadAndRecognizePicture(picturePath);
                    });
                    StatisticsUtils.reportPicture(this, picturePath, false);
                    break;

                case MENU_DOCUMENT:
                    // Note callers import the picture through the note path and skip the normal
                    // document import.
                    if (fromNote) {
                        if (documentHandler != null) {
                            if (!documentHandler.importNoteImage(picturePath)) {
                                ToastUtils.showToast(this, R.string.unknown_error);
                                skipCamera = false;
                            }
                        }
                        break;
                    }

                    if (documentHandler != null) {
                        if (!documentHandler.importDocImage(picturePath)) {
                            ToastUtils.showToast(this, R.string.unknown_error);
                            skipCamera = false;
                        }
                    }
                    break;

            }
        }
    }

    @Override
    public void onBackPressed() {
        // Lets the scan-mode helper handle back before the default behaviour runs.
        scanModeHandler.handleBack();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_icon:
                finish();
                break;
            // Ignored while processing and within CLICK_INTERVAL_MS of the last action. In
            // document mode, for callers other than the note app, it opens a multi-select limited
            // to the room left under MAX_DOCUMENT_COUNT; otherwise it opens the album.
            case R.id.iv_album:
                long now = System.currentTimeMillis();
                if (previewController != null && previewController.isBusy()) {
                    break;
                }

                if (now - lastActionTime < CLICK_INTERVAL_MS) {
                    return;
                }
                lastActionTime = now;
                if (menuIndex == MENU_DOCUMENT && !fromNote && documentHandler.isDocumentMode()) {
                    int count = getUiDocList().size();
                    if (count < MAX_DOCUMENT_COUNT) {
                        DocumentRouter.openMultiSelect(this, MAX_DOCUMENT_COUNT - count);
                    } else {
                        ToastUtils.showToastText(getBaseContext(), getString(R.string.scanner_camera_count_alert_10_13));
                    }
                } else {
                    DocumentRouter.openAlbum(this);
                }
                reportClickEvent(getTypeCodeForEvent(menuIndex), "click_album");
                break;
            case R.id.iv_torch:
                if (previewController != null && previewController.isBusy()) {
                    return;
                }
                toggleFlashlight();
                break;
            // The shutter does nothing in code mode. It is debounced against both lastActionTime
            // and the picker's last tap, and refused when storage is low. The shutter event is
            // reported even when the camera is closed, but not when document pages are full.
            case R.id.shutter_button:
                LogUtils.debug(TAG, "onClick shutter_button");
                if (menuIndex == MENU_CODE) {
                    LogUtils.debug(TAG, "onClick shutter_button but in menu "
                            + menuIndex + " return");
                    return;
                }
                long currentTime = System.currentTimeMillis();
                if (Math.abs(currentTime - lastActionTime) < CLICK_INTERVAL_MS) {
                    return;
                }

                if (Math.abs(currentTime - pickerHandler.getLastTapTime()) < CLICK_INTERVAL_MS) {
                    return;
                }
                lastActionTime = currentTime;
                if (!FileUriUtils.hasEnoughStorage()) {
                    ToastUtils.showToast(this, R.string.camera_low_storage_13);
                    return;
                }
                if (cameraManager.isOpened()) {
                    if (menuIndex == MENU_DOCUMENT && documentHandler.isFull()) {
                        return;
                    }
                    if (getShutterButton() != null) {
                        getShutterButton().setEnabled(false);
                    }
                    cameraManager.takePicture(menuIndex);
                    disableShutterTemporarily();
                } else {
                    LogUtils.debug(TAG, "onClick camera is close!");
                }
                reportClickEvent(getEntranceTypeCode(), "click_shuter");
            default:
                break;
        }
    }

    /**
     * Type code for the shutter event. Object mode gives "3" here but "4" in getTypeCodeForEvent,
     * and document mode gives "5" or "4" depending on whether the document handler is in document
     * mode, so the two tables cannot be swapped.
     */
    private String getEntranceTypeCode() {
        switch (menuIndex) {
            case MENU_CAMERA:
                return "2";
            case MENU_OBJECT:
                return "3";
            case MENU_DOCUMENT:
                if (documentHandler.isDocumentMode()) {
                    return "5";
                } else {
                    return "4";
                }
            case MENU_SHOPPING:
                return "6";
            default:
                return "0";
        }
    }

    /**
     * Type code used for the entry, album, flash and menu-switch events; unknown modes give "0".
     */
    private String getTypeCodeForEvent(int mode) {
        switch (mode) {
            case MENU_CAMERA:
                return "2";
            case MENU_CODE:
                return "3";
            case MENU_OBJECT:
                return "4";
            case MENU_DOCUMENT:
                return "5";
            case MENU_SHOPPING:
                return "6";
            default:
                return "0";
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogUtils.debug("watch_config_change", "cameraActivity onConfigurationChanged");

    }

    /**
     * Builds the screen. The camera itself opens later, from the permission and surface callbacks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TvImageView.setGlobalRunning(false);
        long onCreateTime = System.currentTimeMillis();

        oldUser = !(BlackListStore.isNewUser(this));
        LogUtils.debug(TAG, "old_or_new_user_flag：" + oldUser);

        LogUtils.warn(COST_TIME_TAG, "onCreate start time = " + onCreateTime);
        // Multi-window mode is refused before the layout or any helper exists; onDestroy checks
        // the same flag and skips cleanup.
        inMultiWindow = isInMultiWindowMode();
        if (inMultiWindow) {
            Toast.makeText(getApplicationContext(), getString(R.string.camera_in_multiwindow_cannot_use_13), Toast.LENGTH_SHORT).show();
            LogUtils.error(TAG, "onCreate, in MultiWindow mode, so finish");
            finish();
            return;
        }
        setContentView(R.layout.activity_camera);
        LocalBroadcastManager.getInstance(this).registerReceiver(privacyPolicyReceiver
                , new IntentFilter("com.coloros.ocrscanner.again.privacy.policy"));
        viewModel = ViewModelProviders.of(this).get(CameraViewModel.class);
        this.surfaceReady = false;
        cameraManager = new CameraManager(this);
        // menuIndex is still MENU_NONE here because initView runs afterwards; onResume later
        // refreshes the helper with the resolved index.
        permissionHelper = new PermissionHelper(this, this, menuIndex);
        viewModel.setState(0);
        // A saved menu index overrides the index that the intent action would give.
        initView(savedInstanceState != null ? savedInstanceState.getInt(KEY_MENU_INDEX, MENU_NONE) : MENU_NONE);
        long onCreateTimeEnd = System.currentTimeMillis();
        LogUtils.warn(COST_TIME_TAG, "onCreate all time = " + (onCreateTimeEnd - onCreateTime));

        // 初始化文本识别SDK
        SuperTextInitializer.init();
    }

    /**
     * Releases every helper, the camera, the OCR client and both receivers. The view model is
     * cleared only when the screen was not launched from the note app.
     */
    @Override
    protected void onDestroy() {
        long destroyTime = System.currentTimeMillis();
        LogUtils.warn(COST_TIME_TAG, "onDestroy start time = " + destroyTime);
        if (inMultiWindow) {
            super.onDestroy();
            LogUtils.warn(TAG, "MultiWindowMode, return");
            return;
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(privacyPolicyReceiver);
        if (!isFromNote() && viewModel != null) {
            viewModel.clear();
        }
        if (scanModeHandler != null) {
            scanModeHandler.onDestroy();
        }

        if (objectHandler != null) {
            objectHandler.onDestroy();
        }

        if (pickerHandler != null) {
            pickerHandler.onDestroy();
        }
        if (cameraMenuUi != null) {
            LogUtils.debug(TAG, "cameraActivity onDestroy");
            cameraMenuUi.destroy();
        }
        if (tvHandler != null) {
            tvHandler.onDestroy();
        }
        if (topToolUi != null) {
            topToolUi.release();
        }
        if (cameraManager != null) {
            cameraManager.release();
        }
        if (permissionHelper != null) {
            permissionHelper.release();
        }
        ScanEngine.getOcrComponent().getOcrClient().release();
        // Cleared together with the client release, so that a new instance initialises the engine
        // again in doAfterGranted.
        ocrInitialized = false;
        long endTime = System.currentTimeMillis();
        LogUtils.warn(COST_TIME_TAG, "onDestory all time = " + (endTime - destroyTime));
        if (surfaceErrorReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(surfaceErrorReceiver);
        }
        if (errorDialog != null) {
            errorDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Handles a new launch of the running screen. It updates the back icon for code scans, hands
     * OCR text on when the intent came back with CLEAR_TOP, rebuilds the screen for note callers,
     * and then switches to the menu for the new action.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String action = intent.getAction();
        LogUtils.debug(TAG, "onNewIntent " + this + " action:" + action);
        if ("coloros.intent.action.CODE_SCANNER".equals(action)) {
            try {
                showBackIcon = intent.getBooleanExtra("need_show_backicon", false);
                if (!showBackIcon) {
                    backIcon.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                LogUtils.error(TAG, "onNewIntent getBooleanExtra showBackIcon error:" + e.toString());
            }
        }
        try {
            String extraFromPackage = intent.getStringExtra("extra_from_package");
            LogUtils.debug(TAG, "onNewIntent " + this + " fromPackage:" + extraFromPackage);
        } catch (Exception e) {
            LogUtils.error(TAG, "onNewIntent getStringExtra extraFromPackage error:" + e.toString());
        }
        // With CLEAR_TOP and non-empty OCR text, note callers receive the intent with result code
        // 2 and the screen finishes; other entries send the text to the note app. skipCamera keeps
        // the camera closed in either case.
        if ((Intent.FLAG_ACTIVITY_CLEAR_TOP & intent.getFlags()) != 0) {
            String ocrText = null;
            try {
                ocrText = intent.getStringExtra("extra_ocr_result");
            } catch (Exception e) {
                LogUtils.error(TAG, "onNewIntent getStringExtra error:" + e.toString());
            }
            LogUtils.debug(TAG, "onNewIntent ocrText:" + ocrText + ", mFromNote:" + fromNote);

            if (!TextUtils.isEmpty(ocrText)) {
                if (fromNote) {
                    setResult(2, intent);
                    finish();
                } else {
                    LogUtils.debug(TAG, "onNewIntent startActivity EXTRA_OCR_RESULT:" + ocrText);

                    Intent noteIntent = new Intent("action.nearme.note.textnote");
                    noteIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    noteIntent.putExtra("extra_ocr_result", ocrText);
                    String notePackage = AppUtils.getNoteAppPackage(this);
                    if (!TextUtils.isEmpty(notePackage)) {
                        noteIntent.setPackage(notePackage);
                    }
                    try {
                        startActivity(noteIntent);
                    } catch (ActivityNotFoundException e) {
                        LogUtils.error(TAG, "onNewIntent no activity found to start!");
                    }
                }
                skipCamera = true;
            }
        } else {
            // For a note caller arriving with a different action, every helper is torn down and
            // initView rebuilds the screen from the new intent.
            if (fromNote && !TextUtils.isEmpty(action) && !"coloros.intent.action.VIEW_OCR".equals(action)) {
                setIntent(intent);
                scanModeHandler.onDestroy();
                objectHandler.onDestroy();
                pickerHandler.onDestroy();
                cameraMenuUi.destroy();
                tvHandler.onDestroy();
                topToolUi.release();
                initView(MENU_NONE);
            }
        }
        // Any non-empty action switches the menu to the mode that resolveMenuIndex gives for it.
        if (!TextUtils.isEmpty(action)) {
            menuIndex = resolveMenuIndex(action);
            if (MENU_NONE != menuIndex) {
                LogUtils.debug(TAG, "switchMenuItem()");
                cameraMenuUi.selectItem(menuIndex);
            }
        }
        if (documentHandler != null) {
            documentHandler.onNewIntentRefresh();
        }
    }

    /**
     * Marks the activity paused, so initCamera2 refuses to open, and clears skipCamera, so the
     * next resume opens the camera again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        long pauseTime = System.currentTimeMillis();
        LogUtils.warn(COST_TIME_TAG, "onPause start time = " + pauseTime);
        paused = true;
        skipCamera = false;
        objectHandler.onPause();
        previewController.onPause();
        scanModeHandler.onPause();
        pickerHandler.onPause();
        // The last frame is captured and shown before the preview is paused, so the screen shows a
        // still image instead of a blank surface while paused.
        showLastFrame(true);
        turnOffTorch();
        cameraManager.pausePreview();

        if (orientationListener != null) {
            orientationListener.disable();
        }
        long endTime = System.currentTimeMillis();
        LogUtils.warn(COST_TIME_TAG, "onPause all time = " + (endTime - pauseTime));
    }

    @Override
    @SuppressLint("MissingSuperCall")
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        permissionHelper.handleResult(requestCode, permissions, grantResults);
    }

    /**
     * Runs after onCreate, so the helpers already exist and menuIndex already holds the restored
     * index. Document pages are restored only in document mode, for callers other than the note
     * app, and when document mode was saved as active.
     */
    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        try {
            String mNeedShowDialog = savedInstanceState.getString(KEY_RESTORE_SHORT_DIALOG);
            if (!TextUtils.isEmpty(mNeedShowDialog)) {
                shortcutManager.setShortDialog(mNeedShowDialog);
                shortcutManager.showShortDialog();
            }
            boolean languagePicker = savedInstanceState.getBoolean(KEY_RESTORE_LANGUAGE, false);
            boolean documentModel = savedInstanceState.getBoolean(KEY_RESTORE_DOCUMENT, false);
            fromNote = savedInstanceState.getBoolean(KEY_RESTORE_FROM_NOTE, false);
            // When the key is missing, getInt returns 0.
            lastFoldStatus = savedInstanceState.getInt(KEY_RESTORE_FOLD);
            LogUtils.debug(TAG, "onRestoreInstanceState, mLastFoldStatus: " + lastFoldStatus);
            if (languagePicker) {
                scanModeHandler.restoreState();
            }
            if (menuIndex == MENU_DOCUMENT && !fromNote && documentModel) {
                documentHandler.setMode(menuIndex);
                documentHandler.setRestored(documentModel);
                ArrayList<String> uiDocList = savedInstanceState.getStringArrayList("UIDocList");
                if (uiDocList != null && !uiDocList.isEmpty()) {
                    LogUtils.debug(TAG, "onRestoreInstanceState::do restore ui data");
                    documentHandler.restoreUiDocs(uiDocList);
                }
            }
        } catch (Exception e) {
            LogUtils.error(TAG, "onRestoreInstanceState error: " + e.getMessage());
        }
    }

    /**
     * Clears paused and lastFrameShown, resumes the helpers, and refreshes the permission helper
     * with the current mode.
     */
    @Override
    protected void onResume() {
        super.onResume();
        final long resumeTime = System.currentTimeMillis();
        LogUtils.warn(COST_TIME_TAG, "onResume start = " + resumeTime);
        LogUtils.debug(TAG, "onResume mIsSkipCamera: " + skipCamera);
        paused = false;
        lastFrameShown = false;
        menuViewHolder.resume();
        previewController.resume();
        tvHandler.resume();
        flashHandler.resume();
        zoomHandler.resume();
        pickerHandler.resume();
        if (errorDialog != null && errorDialog.isShowing()) {
            errorDialog.dismiss();
        }
        permissionHelper.refresh(menuIndex);
        long endTime = System.currentTimeMillis();
        LogUtils.warn(COST_TIME_TAG, "onResume all time = " + (endTime - resumeTime));
        // The start-up cost is logged only once, because the start time is reset to 0 after the
        // first resume.
        if (ScannerApp.getStartTime() > 0) {
            LogUtils.warn(COST_TIME_TAG, "application create start -> activity " +
                    "onresume end cost = " + (endTime - ScannerApp.getStartTime()));
            ScannerApp.setStartTime(0);
        }
    }

    /**
     * Saves the menu index, the language-picker and document-mode flags, the entrance flag, the
     * fold status, the shortcut dialog and any pages; onCreate and onRestoreInstanceState read
     * them back under the same keys.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        ArrayList<String> docList = getUiDocList();
        if (docList != null && !docList.isEmpty()) {
            LogUtils.debug(TAG, "onSaveInstanceState::save ui doc list");
            outState.putStringArrayList("UIDocList", docList);
        }

        boolean savedState = scanModeHandler.saveState();
        outState.putInt(KEY_MENU_INDEX, menuIndex);
        outState.putBoolean(KEY_RESTORE_LANGUAGE, savedState);
        outState.putBoolean(KEY_RESTORE_DOCUMENT, documentHandler.isDocumentMode());
        outState.putBoolean(KEY_RESTORE_FROM_NOTE, fromNote);
        outState.putInt(KEY_RESTORE_FOLD, lastFoldStatus);
        outState.putString(KEY_RESTORE_SHORT_DIALOG, shortcutManager.getShortDialog());
        LogUtils.debug(TAG, "onSaveInstanceState, mLastFoldStatus: " + lastFoldStatus);
    }

    /**
     * Clears skipCamera, turns the torch off, resets the animation and pauses the preview before
     * the helpers stop.
     */
    @Override
    public void onStop() {
        super.onStop();
        long stopTime = System.currentTimeMillis();
        LogUtils.warn(COST_TIME_TAG, "onStop start time = " + stopTime);

        skipCamera = false;
        objectHandler.onStop();
        turnOffTorch();
        resetTvImage();
        cameraManager.pausePreview();

        tvHandler.onStop();
        scanModeHandler.onStop();
        documentHandler.onStop();
        previewController.onStop();
        pickerHandler.onStop();
        long endTime = System.currentTimeMillis();
        LogUtils.warn(COST_TIME_TAG, "onStop all time = " + (endTime - stopTime));
    }

    @Override
    public void onPreviewSizeChanged(int previewWidth, int previewHeight) {
        fixPositionForUi(previewWidth, previewHeight);
    }

    /**
     * menuIndex is updated before the helpers are told, so callbacks fired from setMode already
     * see the new mode. Switching modes turns the torch off.
     */
    @Override
    public void onMenuItemSelected(int index) {
        LogUtils.debug(TAG, "onMenuItemSelected index:" + index);
        LogUtils.debug(TAG, "onMenuItemSelected mCurrentMenuIndex:" + menuIndex);

        menuIndex = index;
        menuViewHolder.setMode(index);
        scanModeHandler.setMode(index);
        objectHandler.setMode(index);
        documentHandler.setMode(index);
        previewController.setMode(index);
        topToolUi.updateHistoryVisibility(index);
        tvHandler.setMode(index);
        zoomHandler.setMode(index);
        flashHandler.setMode(index);
        pickerHandler.setMode(index);
        if (cameraManager != null && cameraManager.isOpened()) {
            turnOffTorch();
        }

        // Quick successive switches report the event at most once per 500 ms.
        if (Math.abs(System.currentTimeMillis() - lastMenuSwitchTime) > 500) {
            lastMenuSwitchTime = System.currentTimeMillis();
            reportClickEvent(getTypeCodeForEvent(menuIndex), "switch_type");
        }
    }

    /**
     * Snaps raw sensor angles to 0, 90, 180 or 270 and reports only real changes through
     * updateOrientation.
     */
    private class OrientationListener extends OrientationEventListener {

        OrientationListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            // OrientationEventListener reports -1 when no orientation can be read, for example
            // when the device lies flat; the current value is then kept.
            if (orientation == -1) {
                return;
            }

            int newOrientation = snapOrientation(orientation, orientation2);

            if (orientation2 != newOrientation) {
                if (LogUtils.isEnabled()) {
                    LogUtils.debug(TAG, "onOrientationChanged, mOrientation: "
                            + orientation2 + " -> " + newOrientation);
                }
                orientation2 = newOrientation;
                updateOrientation(orientation2);
            }
        }

        /**
         * Keeps the current orientation until the raw angle moves at least 65 degrees from it, so
         * the result does not flicker near a boundary. With current 0: raw 50 stays 0, raw 350 (10
         * degrees away) stays 0, and raw 100 snaps to (100 + 30) / 90 * 90 = 90. With current -1:
         * raw 330 gives 360 % 360 = 0.
         */
        private int snapOrientation(int rawOrientation, int curOrientation) {
            boolean needSnap = false;

            if (curOrientation != -1) {
                int diff = Math.abs(rawOrientation - curOrientation);
                int angle = Math.min(diff, 360 - diff);
                int threshold = 65;
                if (angle < threshold) {
                    needSnap = false;
                } else {
                    needSnap = true;
                }
            } else {
                needSnap = true;
            }

            if (needSnap) {
                int offset = 30;
                return ((rawOrientation + offset) / 90 * 90) % 360;
            }

            return curOrientation;
        }
    }

    /**
     * Dims the screen with a translucent overlay below the top bar and brings the given view in
     * front of it; removeDefaultBgForBarcode takes the overlay away.
     */
    public void showDefaultBgForBarcode(View view) {
        try {
            if (rootLayout != null) {
                defaultBgView = new ImageView(this);
                defaultBgView.setBackgroundColor(getColor(R.color.black_alpha40));
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                int margin = getResources().getDimensionPixelSize(R.dimen.dp_86);
                layoutParams.topMargin = DeviceUtils.DisplayHelper.hasTopBar(this) ? 0 : margin;
                rootLayout.addView(defaultBgView, layoutParams);
                rootLayout.bringChildToFront(view);
            }
        } catch (Exception e) {
            LogUtils.error(TAG, "showDefaultBgForBarcode error: " + e.getMessage());
        }
    }

    /**
     * Marks the surface ready only once per create, and only when it is valid. While resumed it
     * refreshes the permission helper, so the camera can open even if onResume ran before the
     * surface existed.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        LogUtils.debug(TAG, "surfaceCreated:" + this.surfaceReady);

        if (holder == null) {
            LogUtils.error(TAG, "*** WARNING *** surfaceCreated() gave us a null holder!");
            return;
        }
        Surface surface = holder.getSurface();
        if (surface == null || !surface.isValid()) {
            LogUtils.error(TAG, "*** WARNING *** surfaceCreated() gave us a null surface!");
            return;
        }

        if (!this.surfaceReady) {
            this.surfaceReady = true;
            if (!paused) {
                permissionHelper.refresh(menuIndex);
            }
        }
    }

    @Override
    public void onZoomChanged(boolean zoomIn) {
        // Stamps the zoom time on the preview controller before zooming; the zoom is ignored while
        // the camera is closed.
        if (cameraManager.isOpened()) {
            previewController.lastZoomTime = System.currentTimeMillis();
            cameraManager.setZoom(zoomIn);
        }
    }

    /**
     * May be called from any thread, so the work is posted to the UI thread. A failed edit shows a
     * toast and reopens the camera. A successful one goes to the helper for the current mode with
     * the current orientation; code mode ignores it.
     */
    @Override
    public void onImageEdited(boolean success, String newPath, Bitmap newBitmap) {

        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!success) {
                    ToastUtils.showToast(CameraActivity.this, R.string.edit_image_failed_13);
                    cameraManager.pausePreview();
                    initCamera2();
                } else {
                    switch (menuIndex) {
                        case MENU_CAMERA:
                            scanModeHandler.handleEdited(success, newPath, newBitmap, orientation2);
                            break;
                        case MENU_CODE:
                            break;
                        case MENU_OBJECT:
                            objectHandler.handleEdited(success, newPath, newBitmap, orientation2);
                            break;
                        case MENU_DOCUMENT:
                            documentHandler.handleEdited(success, newPath, newBitmap, orientation2);
                            break;
                        case MENU_SHOPPING:
                            shoppingHandler.handleEdited(success, newPath, newBitmap, orientation2);
                            break;
                        case MENU_PICKER:
                            pickerHandler.handleEdited(success, newPath, newBitmap, orientation2);
                            break;
                    }
                }
            }
        });
    }

    /**
     * Returns false only in document mode with the document menu active, the state in which the
     * vertical wheel's moves go through scrollToIndex and the give-up dialog.
     */
    @Override
    public boolean isBusy() {
        return !(menuIndex == MENU_DOCUMENT && documentHandler.isDocumentMode() &&
                documentHandler.isDocMenuActive());
    }

    @Override
    public void onPreviewReady() {
    }

    /**
     * The dialog is built once. Both OK and cancel finish the activity. It is shown only when the
     * window is still alive and the dialog is not already showing.
     */
    public void showCameraErrorDialog() {
        if (errorDialog == null) {
            AlertDialog.Builder builder = new COUIAlertDialogBuilder(this);
            builder.setTitle(getString(R.string.app_name));
            builder.setMessage(getString(R.string.msg_camera_framework_bug));
            builder.setPositiveButton(android.R.string.ok, new FinishActivityListener(this));
            builder.setOnCancelListener(new FinishActivityListener(this));
            errorDialog = builder.create();
        }
        boolean isAliveWindow = !isFinishing() && !isDestroyed();
        if (isAliveWindow && !errorDialog.isShowing()) {
            errorDialog.show();
        }
    }

    /**
     * Creates the result overlay on first use and updates it on later calls, then adds it over the
     * preview below the general top margin and brings it to the front. Errors are logged rather
     * than thrown.
     */
    public void showBarcodeResults(QBarScanResult[] resultList) {
        try {
            if (rootLayout != null) {
                if (rectView == null) {
                    rectView = new RectView(this, resultList);
                    rectView.setBackgroundColor(getColor(R.color.black_alpha40));
                } else {
                    rectView.removeAllViews();
                    rectView.updateResultList(resultList);
                    rectView.invalidate();
                }
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.camera_general_preview_margin_top);
                rootLayout.addView(rectView, layoutParams);
                rootLayout.bringChildToFront(rectView);
            }
        } catch (Exception e) {
            LogUtils.error(TAG, "showDefaultBgForBarcode error: " + e.getMessage());
        }
    }

    /**
     * Finishes the given activity whether the dialog is confirmed or cancelled, so the camera
     * error dialog has no way to stay on the broken screen.
     */
    private static class FinishActivityListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
        private final AppCompatActivity activity;

        FinishActivityListener(AppCompatActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            activity.finish();
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            activity.finish();
        }
    }
}
