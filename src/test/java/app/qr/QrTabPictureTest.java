package app.qr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.coloros.ocrscanner.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.oplus.scanengine.common.settings.GlobalConfig;
import com.oplus.scanengine.router.ui.DialogRouterActivity;
import com.oplus.scanner.ui.main.CameraActivity;
import com.oplus.scanner.ui.object.resultpage.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import analytics.gate.PrivacyPolicyAlert;

/**
 * J3: on the camera home's QR tab the user picks a picture of a code from the gallery; the capture
 * page decodes it, and for a code that two payment apps serve the engine's result panel opens,
 * asking which app shall take it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrTabPictureTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private Uri pictureOfCode(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        File file = new File(app.getCacheDir(), "picked-code.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    private static Intent awaitStarted(Activity activity) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started != null) return started;
            Thread.sleep(30);
        }
        return null;
    }

    private static boolean showsText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (showsText(group.getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void pickedPictureOfACodeOpensTheResultPanel() throws Exception {
        shadowOf(app).declareActionUnbindable(
                "com.coloros.operationManual.feedbackandtips.seedlingCard.service.SkillTipsService");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        PrivacyPolicyAlert.INSTANCE.enablePrivacyAlert(app);
        ApplicationInfo weChat = new ApplicationInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.nonLocalizedLabel = "WeChat";
        PackageInfo weChatPackage = new PackageInfo();
        weChatPackage.packageName = "com.tencent.mm";
        weChatPackage.applicationInfo = weChat;
        shadowOf(app.getPackageManager()).installPackage(weChatPackage);
        GlobalConfig.INSTANCE.setSupNetParse(false);
        GlobalConfig.INSTANCE.setSecurityDetection(false);
        GlobalConfig.INSTANCE.setDefaultType(0);

        CameraActivity home = Robolectric.buildActivity(CameraActivity.class,
                new Intent("coloros.intent.action.CODE_SCANNER")).setup().windowFocusChanged(true).get();
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.shutter_album).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(home).getNextStartedActivityForResult();
        assertNotNull("the album button opens the gallery", picker);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals(picker.intent, shadowOf(home).getNextStartedActivity());
        // the rule of this link names WeChat and Alipay
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(pictureOfCode("https://m.heytea.com/order?id=5")));

        Intent capture = awaitStarted(home);
        assertNotNull("the QR tab hands the picture to the capture page", capture);
        assertEquals(CaptureActivity.class.getName(), capture.getComponent().getClassName());
        CaptureActivity page = Robolectric.buildActivity(CaptureActivity.class, capture).setup().get();

        Intent panel = awaitStarted(page);
        assertNotNull("the decoded code is routed", panel);
        assertEquals(DialogRouterActivity.class.getName(), panel.getComponent().getClassName());
        assertEquals(DialogRouterActivity.TYPE_MULTI, panel.getStringExtra("router_type"));
        Robolectric.buildActivity(DialogRouterActivity.class, panel).setup();
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("the result panel is shown", dialog != null && dialog.isShowing());
        assertTrue(showsText(dialog.getWindow().getDecorView(),
                app.getString(com.oplus.scanengine.router.R.string.app_select_dialog_title)));
    }
}
