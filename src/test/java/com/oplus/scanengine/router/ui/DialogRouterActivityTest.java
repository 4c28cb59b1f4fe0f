package com.oplus.scanengine.router.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.oplus.scanengine.router.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * J3: a scanned plain text is shown in the engine's text dialog, where it can be copied.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogRouterActivityTest {

    @Test
    public void scannedTextIsShownAndCanBeCopied() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, DialogRouterActivity.class)
                .putExtra("router_type", DialogRouterActivity.TYPE_TEXT)
                .putExtra("router_content", "table 12, second floor");
        Robolectric.buildActivity(DialogRouterActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();

        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView text = dialog.findViewById(R.id.scan_text_result);
        assertEquals("table 12, second floor", text.getText().toString());

        dialog.findViewById(R.id.scan_text_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("table 12, second floor", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
