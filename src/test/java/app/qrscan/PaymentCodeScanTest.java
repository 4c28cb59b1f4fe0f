package app.qrscan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.oplus.scanengine.common.data.ByteArrayEntity;
import com.oplus.scanengine.common.data.ParseData;
import com.oplus.scanengine.common.data.ParsedResultType;
import com.oplus.scanengine.common.data.QBarScanResult;
import com.oplus.scanengine.common.data.UrlParseData;
import com.oplus.scanengine.common.settings.GlobalConfig;
import com.oplus.scanengine.common.utils.ByteArrayUtil;
import com.oplus.scanengine.server.SettingProvider;
import com.oplus.scanner.common.base.types.SubjectType;
import com.oplus.scanner.common.core.cache.DiskCacheManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import app.scanner.result.QrResultData;

/**
 * J3: payment codes scanned in the QR tab, with the payment apps installed. An Alipay payment link
 * is handed to Alipay through the engine's default rule; a WeChat pay link takes WeChat's own
 * route (a confirm dialog, then WeChat's scanner); a payer's payment barcode is first offered to
 * the payment SDK, which (with no signed-in wallet) declines, so the code is searched; a UnionPay
 * code goes to the phone's wallet app when it says it takes outside payments; a shop's code that
 * both WeChat and Alipay serve goes straight to the payment app chosen in the engine's settings.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaymentCodeScanTest {

    private AppCompatActivity activity;
    private QrDecodeServiceImpl service;

    @Before
    public void setUp() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        activity = controller.setup().get();
        for (String pkg : new String[]{"com.eg.android.AlipayGphone", "com.tencent.mm"}) {
            PackageInfo app = new PackageInfo();
            app.packageName = pkg;
            shadowOf(activity.getPackageManager()).installPackage(app);
        }
        service = new QrDecodeServiceImpl();
        service.attach(activity);
        GlobalConfig.INSTANCE.setSupNetParse(false);
        GlobalConfig.INSTANCE.setSecurityDetection(false);
        GlobalConfig.INSTANCE.setDefaultType(0);
    }

    private static Bitmap picture(String text, BarcodeFormat format, int width, int height) throws Exception {
        BitMatrix matrix = new MultiFormatWriter().encode(text, format, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width + 40, height + 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (matrix.get(x, y)) bitmap.setPixel(x + 20, y + 20, Color.BLACK);
            }
        }
        return bitmap;
    }

    private ParseData scan(Bitmap picture, SubjectType type) {
        String key = DiskCacheManager.Companion.instanceLazy().putBitmap(picture);
        QrResultData<UrlParseData, ParseData, QBarScanResult> task = service.createTask(key, type);
        assertNotNull(task.getParseData());
        return task.getParseData();
    }

    private Intent nextStarted() throws InterruptedException {
        Intent started = null;
        for (int i = 0; i < 100 && started == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(activity).getNextStartedActivity();
            if (started == null) Thread.sleep(50);
        }
        assertNotNull(started);
        return started;
    }

    @Test
    public void alipayLinkOpensAlipay() throws Exception {
        service.dispatch(scan(picture("https://qr.alipay.com/fkx12345", BarcodeFormat.QR_CODE, 300, 300), SubjectType.QrCode));

        Intent started = nextStarted();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("com.eg.android.AlipayGphone", started.getPackage());
        assertEquals("alipayqr://platformapi/startapp?saId=10000007", started.getDataString());
    }

    @Test
    public void weChatPayLinkAsksFirstThenOpensWeChatsScanner() throws Exception {
        service.dispatch(scan(picture("wxp://f2f0abcdef123", BarcodeFormat.QR_CODE, 300, 300), SubjectType.QrCode));
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent started = nextStarted();
        assertEquals("com.tencent.mm", started.getComponent().getPackageName());
        assertEquals("com.tencent.mm.ui.LauncherUI", started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("LauncherUI.From.Scaner.Shortcut", false));
    }

    @Test
    public void payerBarcodeIsDeclinedByThePaymentSdkWithoutAWalletAndSearched() throws Exception {
        ParseData code = scan(picture("281234567890123456", BarcodeFormat.CODE_128, 400, 120), SubjectType.BarCode);
        assertEquals(ParsedResultType.BARCODE, code.getType());
        assertEquals("281234567890123456", code.getDisplayResult());

        service.dispatch(code);
        Intent started = nextStarted();
        assertEquals(Intent.ACTION_WEB_SEARCH, started.getAction());
        assertEquals("281234567890123456", started.getStringExtra(SearchManager.QUERY));
    }

    @Test
    public void unionPayCodeOpensTheWalletThatTakesOutsidePayments() throws Exception {
        ApplicationInfo info = new ApplicationInfo();
        info.packageName = "com.finshell.wallet";
        info.metaData = new Bundle();
        info.metaData.putInt("support_payment_from_outer", 1);
        PackageInfo wallet = new PackageInfo();
        wallet.packageName = "com.finshell.wallet";
        wallet.applicationInfo = info;
        shadowOf(activity.getPackageManager()).installPackage(wallet);

        ParseData code = scan(picture("https://qr.95516.com/00010000/0123456789", BarcodeFormat.QR_CODE, 300, 300), SubjectType.QrCode);
        assertEquals(ParsedResultType.UNIONPAY, code.getType());
        service.dispatch(code);

        Intent started = nextStarted();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("wallet://fintech/bank/paymentFromOutSide?url=https%3A%2F%2Fqr.95516.com%2F00010000%2F0123456789",
                started.getDataString());
    }

    @Test
    public void shopCodeThatBothAppsServeGoesToTheChosenPaymentApp() throws Exception {
        Bundle choice = new Bundle();
        choice.putString("packageName", "com.eg.android.AlipayGphone");
        Robolectric.setupContentProvider(SettingProvider.class, "com.oplus.scanengine.server.provider")
                .call("set_pay_app_choice", null, choice);

        ParseData code = scan(picture("https://m.heytea.com/order?id=5", BarcodeFormat.QR_CODE, 300, 300), SubjectType.QrCode);
        service.dispatch(code);

        Intent started = nextStarted();
        assertEquals("com.eg.android.AlipayGphone", started.getPackage());
        assertEquals("alipayqr://platformapi/startapp?saId=10000007", started.getDataString());
    }

    @Test
    public void pictureWidenedWithAnOddMarginForWeChatKeepsItsColours() {
        byte[] nv21 = new byte[4 * 4 * 3 / 2];
        for (int i = 0; i < nv21.length; i++) {
            nv21[i] = (byte) (i < 16 ? 100 : i % 2 == 0 ? 50 : 60);
        }
        byte[] out = ByteArrayUtil.INSTANCE.widenByteArray(new ByteArrayEntity(nv21, 4, 4), 1, 1).getByteArray();
        int placed = 0;
        for (int i = 0; i < 64; i++) {
            if (out[i] != 100) continue;
            int vu = 64 + (i / 8 / 2) * 8 + (i % 8) - (i % 8) % 2;
            assertEquals(50, out[vu]);
            assertEquals(60, out[vu + 1]);
            placed++;
        }
        assertEquals(16, placed);
    }
}
