package com.oplus.scanner.ui.object;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.oplus.scanner.common.core.cache.DiskCacheManager;
import com.oplus.scanner.ui.main.CameraActivity;
import com.oplus.scanner.ui.panel.PanelActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import analytics.gate.PrivacyPolicyAlert;

/**
 * J2: a picture taken or picked on the camera home's Object tab is cut into subjects (the whole
 * picture first; on-device detection adds none here), the subjects are cached, and the result
 * panel opens on them with the picture and a thumbnail per subject.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ObjectMainPageFragmentTest {

    private static ObjectMainPageFragment findObjectPage(FragmentManager manager) {
        for (Fragment fragment : manager.getFragments()) {
            if (fragment instanceof ObjectMainPageFragment) {
                return (ObjectMainPageFragment) fragment;
            }
            ObjectMainPageFragment child = findObjectPage(fragment.getChildFragmentManager());
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    @Test
    public void pickedPictureOpensTheResultPanelOnItsSubjects() throws Exception {
        // no operation-manual app here: binding to its tips service fails, as on a device without it
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(
                "com.coloros.operationManual.feedbackandtips.seedlingCard.service.SkillTipsService");
        PrivacyPolicyAlert.INSTANCE.enablePrivacyAlert(RuntimeEnvironment.getApplication());
        // the user has let the camera and the pictures be used
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.CAMERA, android.Manifest.permission.READ_MEDIA_IMAGES);
        // the object-scanner entrance opens the home on the Object tab
        Intent launch = new Intent("coloros.intent.action.OBJECT_SCANNER");
        CameraActivity home = Robolectric.buildActivity(CameraActivity.class, launch).setup().get();
        ObjectMainPageFragment page = findObjectPage(home.getSupportFragmentManager());
        assertNotNull("the Object tab's page is in the home", page);

        Bitmap picture = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        page.onImageCaptured(picture, false, null);

        Intent started = null;
        for (int i = 0; i < 200 && started == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(home).getNextStartedActivity();
            if (started == null) Thread.sleep(20);
        }
        assertNotNull("the result panel is started", started);
        assertEquals(PanelActivity.class.getName(), started.getComponent().getClassName());
        String json = DiskCacheManager.Companion.getInstance().getString(started.getStringExtra("panel_result_key"));
        JSONArray subjects = JSON.parseArray(json);
        assertEquals(1, subjects.size());
        assertEquals(320, subjects.getJSONObject(0).getIntValue("imageWidth"));
        assertEquals(subjects.getJSONObject(0).getIntValue("subjectIndex"),
                started.getIntExtra("panel_result_select_id", -1));
        assertTrue(!started.getBooleanExtra("is_full", true));

        // the panel shows the picture and one thumbnail per subject
        PanelActivity panel = Robolectric.buildActivity(PanelActivity.class, started).setup().get();
        RecyclerView thumbnails = panel.findViewById(com.coloros.ocrscanner.R.id.recycler_view_layout);
        for (int i = 0; i < 200 && thumbnails.getAdapter().getItemCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(1, thumbnails.getAdapter().getItemCount());
        ImageView preview = panel.findViewById(com.coloros.ocrscanner.R.id.panel_preview_image);
        assertNotNull(preview.getDrawable());
    }
}
