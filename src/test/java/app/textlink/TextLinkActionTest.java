package app.textlink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.oplus.supertext.core.data.LinkBuilder;
import com.oplus.supertext.core.utils.TextReportHelper;
import com.oplus.supertext.interfaces.PopupItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.popup.DeepLinkPopupItem;

@RunWith(RobolectricTestRunner.class)
public class TextLinkActionTest {

    private static final String TEXT = "Call 138-1234-5678 or open https://www.example.com/menu today";

    @Test
    public void phoneInTextIsFoundAndDialActionStartsTheDialer() {
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        List<PopupItem> told = new ArrayList<>();
        GenericLinkFeature phone = new GenericLinkFeature(told::add, null);

        List<LinkBuilder> links = phone.createSubItems(TEXT, app);
        assertEquals(1, links.size());
        assertEquals("138-1234-5678", links.get(0).text);
        assertEquals(TEXT.indexOf("138"), links.get(0).start);

        phone.onItemAction(app, PopupItem.PHONE_DIAL_NUMBER, links.get(0).text,
                new DeepLinkPopupItem(null, "Call", PopupItem.PHONE_DIAL_NUMBER, "dial"));
        // the dialer is started 200 ms later on the main thread
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(Intent.ACTION_DIAL, started.getAction());
        assertEquals(Uri.parse("tel:13812345678"), started.getData());
        assertEquals(List.of(PopupItem.PHONE_DIAL_NUMBER), told);
    }

    @Test
    public void urlInTextIsFoundAndOpenActionViewsIt() {
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        WebLinkFeature web = new WebLinkFeature(item -> { }, null);

        List<LinkBuilder> links = web.createSubItems(TEXT, app);
        assertEquals(1, links.size());
        assertEquals("https://www.example.com/menu", links.get(0).text);

        web.onItemAction(app, PopupItem.OPEN_URL, links.get(0).text,
                new DeepLinkPopupItem(null, "Open", PopupItem.OPEN_URL, "link"));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("https://www.example.com/menu"), started.getData());
    }

    @Test
    public void copyPutsTheCleanedNumberOnTheClipboard() {
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        GenericLinkFeature phone = new GenericLinkFeature(item -> { }, null);
        phone.onItemAction(app, PopupItem.COPY, "+86 138-1234-5678",
                new DeepLinkPopupItem(null, "Copy", PopupItem.COPY, "copy"));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("+8613812345678", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void linksWithoutOrWithUpperCaseSchemeOpenAsHttp() {
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        WebLinkFeature web = new WebLinkFeature(item -> { }, null);
        web.onItemAction(app, PopupItem.OPEN_URL, "www.example.com",
                new DeepLinkPopupItem(null, "Open", PopupItem.OPEN_URL, "link"));
        assertEquals(Uri.parse("http://www.example.com"), shadowOf(app).getNextStartedActivity().getData());
        web.onItemAction(app, PopupItem.OPEN_URL, "HTTPS://Example.com/A",
                new DeepLinkPopupItem(null, "Open", PopupItem.OPEN_URL, "link"));
        assertEquals(Uri.parse("https://Example.com/A"), shadowOf(app).getNextStartedActivity().getData());
    }

    @Test
    public void navigateWithoutMapAppsShowsTheDownloadPanelAgainOnTheNextTap() {
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        MapAppLinkFeature map = new MapAppLinkFeature(item -> { }, null);
        DeepLinkPopupItem navigate = new DeepLinkPopupItem(null, "Navigate", PopupItem.NAVIGATE_TO, "address_search");

        map.onItemAction(app, PopupItem.NAVIGATE_TO, "1 Main Street", navigate);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog first = ShadowDialog.getLatestDialog();
        assertNotNull(first);
        assertTrue(first.isShowing());

        // the user backs out of the panel and taps the address again: the panel shows again
        first.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        map.onItemAction(app, PopupItem.NAVIGATE_TO, "1 Main Street", navigate);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog second = ShadowDialog.getLatestDialog();
        assertNotSame(first, second);
        assertTrue(second.isShowing());
    }

    @Test
    public void theSameUrlTwiceInTextGivesALinkAtEachPlace() {
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        WebLinkFeature web = new WebLinkFeature(item -> { }, null);
        String text = "Menu at www.example.com, bookings at www.example.com";

        List<LinkBuilder> links = web.createSubItems(text, app);
        assertEquals(2, links.size());
        assertEquals(text.indexOf("www.example.com"), links.get(0).start);
        assertEquals(text.lastIndexOf("www.example.com"), links.get(1).start);
    }

    @Test
    public void linkWithOneSlashAfterTheSchemeOpensItsOwnAddress() {
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        WebLinkFeature web = new WebLinkFeature(item -> { }, null);
        web.onItemAction(app, PopupItem.OPEN_URL, "http:/www.example.com/menu/today",
                new DeepLinkPopupItem(null, "Open", PopupItem.OPEN_URL, "link"));
        assertEquals(Uri.parse("http://www.example.com/menu/today"), shadowOf(app).getNextStartedActivity().getData());
    }

    @Test
    public void ftpLinkOpensItsOwnAddress() {
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        WebLinkFeature web = new WebLinkFeature(item -> { }, null);
        web.onItemAction(app, PopupItem.OPEN_URL, "ftp://files.example.com/menu.pdf",
                new DeepLinkPopupItem(null, "Open", PopupItem.OPEN_URL, "link"));
        assertEquals(Uri.parse("ftp://files.example.com/menu.pdf"), shadowOf(app).getNextStartedActivity().getData());
    }

    @Test
    public void aTextEventReportsTheTimeSinceLaunch() {
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        TextReportHelper.INSTANCE.setAppContext(app);
        ShadowLog.clear();
        TextReportHelper.INSTANCE.reportTextEvent(app, "web_url", "open_url");
        String report = ShadowLog.getLogsForTag("StatisticsStandIn").get(0).msg;
        Matcher taskDur = Pattern.compile("task_dur=(\\d+)ms").matcher(report);
        assertTrue(report, taskDur.find());
        assertTrue(report, Long.parseLong(taskDur.group(1)) < 60_000);
    }
}
