package app.qrscan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.oplus.scanengine.common.data.ParseData;
import com.oplus.scanengine.common.data.ParsedResultType;
import com.oplus.scanengine.common.data.QBarScanResult;
import com.oplus.scanengine.common.data.UrlParseData;
import com.oplus.scanengine.common.settings.GlobalConfig;
import com.oplus.scanner.common.base.types.SubjectType;
import com.oplus.scanner.common.core.cache.DiskCacheManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.scanner.result.QrResultData;

/**
 * J3: the pairing code that the phone-clone app shows on the old phone, scanned in the QR tab of
 * the new one, is handed to the phone-clone app when it says it takes scanned codes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneCloneCodeScanTest {

    @Test
    public void pairingCodeOpensThePhoneCloneApp() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ApplicationInfo info = new ApplicationInfo();
        info.packageName = "com.coloros.backuprestore";
        info.metaData = new Bundle();
        info.metaData.putString("support_super_scan", "true");
        PackageInfo clone = new PackageInfo();
        clone.packageName = "com.coloros.backuprestore";
        clone.applicationInfo = info;
        shadowOf(activity.getPackageManager()).installPackage(clone);
        GlobalConfig.INSTANCE.setSupNetParse(false);
        GlobalConfig.INSTANCE.setSecurityDetection(false);

        String code = "PhoneClone\r\noplus_co_5G_1234\r\n192.168.43.1";
        BitMatrix matrix = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 300, 300);
        Bitmap picture = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                picture.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        QrDecodeServiceImpl service = new QrDecodeServiceImpl();
        service.attach(activity);
        QrResultData<UrlParseData, ParseData, QBarScanResult> task =
                service.createTask(DiskCacheManager.Companion.instanceLazy().putBitmap(picture), SubjectType.QrCode);
        assertEquals(ParsedResultType.MOBILE_MOVING, task.getParseData().getType());

        service.dispatch(task.getParseData());
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals("com.oplus.phoneclone.PhoneCloneSuperScanActivity", started.getComponent().getClassName());
        assertEquals(code, started.getStringExtra("scan_result"));
    }
}
