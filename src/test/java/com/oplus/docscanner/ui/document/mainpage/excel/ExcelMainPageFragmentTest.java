package com.oplus.docscanner.ui.document.mainpage.excel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.oplus.docscanner.ui.document.mainpage.DocumentMainPageFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import batch.BatchInput;
import batch.BatchResult;
import batch.BitmapBatchProcessor;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;
import registry.ConverterRegistry;
import task.AsyncResult;

/**
 * The document tab's table sub-page: a photographed table opens the table crop screen; confirming
 * sends the page to the table converter. The converter stand-in is unreachable, so the screen
 * reports that saving failed; a converter that answers with a spreadsheet's address (served here by
 * a MockWebServer) gets the spreadsheet downloaded into the documents folder and handed to the
 * media scanner for the reader.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExcelMainPageFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Photographs a table on the table sub-page and confirms the crop screen it opens. */
    private ExcelClipActivity photographAndConfirm() throws Exception {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        DocumentMainPageFragment page = new DocumentMainPageFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        LinearLayout tabs = page.getTabBarLayout().findViewById(res.IdRes.tab_container);
        tabs.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.getCurrentSecondaryFragment() instanceof ExcelMainPageFragment);

        Bitmap table = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(table);
        canvas.drawColor(Color.WHITE);
        Paint line = new Paint();
        line.setColor(Color.BLACK);
        for (int y = 20; y < 300; y += 40) canvas.drawLine(20, y, 380, y, line);
        page.onBitmapReceived(table, true, null);
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(host).getNextStartedActivity()) != null);
        assertNotNull(started[0]);
        assertEquals(ExcelClipActivity.class.getName(), started[0].getComponent().getClassName());

        ExcelClipActivity clip = Robolectric.buildActivity(ExcelClipActivity.class, started[0]).setup().visible().get();
        waitFor(() -> false);
        clip.findViewById(AppResources.IdRes.confirm_button).performClick();
        return clip;
    }

    @Test
    public void aPhotographedTableIsSavedAsTheSpreadsheetTheConverterAnswers() throws Exception {
        shadowOf(app).declareActionUnbindable(
                "com.coloros.operationManual.feedbackandtips.seedlingCard.service.SkillTipsService");

        // the conversion server (a stand-in here) can't be reached: the screen says saving failed
        photographAndConfirm();
        String failed = app.getString(resources.StringResources.saveFailed);
        waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(failed, ShadowToast.getTextOfLatestToast());

        // a converter that answers with the spreadsheet's address: it is downloaded and saved
        byte[] sheet = "PK\u0003\u0004 spreadsheet".getBytes("UTF-8");
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setBody(new Buffer().write(sheet)));
            server.start();
            String url = server.url("/result/table.xlsx").toString();
            ConverterRegistry.setBatchProcessor(new BitmapBatchProcessor() {
                @Override public AsyncResult<BatchResult> processAsync(List<BatchInput> bitmaps) {
                    return process(bitmaps);
                }

                @Override public AsyncResult<BatchResult> process(List<BatchInput> bitmaps) {
                    return AsyncResult.just(new BatchResult(null, url, 0, 0, ".xlsx"));
                }

                @Override public void cancel() {
                }

                @Override public boolean isRunning() {
                    return false;
                }
            });
            ExcelClipActivity clip = photographAndConfirm();
            waitFor(() -> !ShadowMediaScannerConnection.getSavedPaths().isEmpty());
            assertEquals("/result/table.xlsx", server.takeRequest().getPath());
            File saved = new File(ShadowMediaScannerConnection.getSavedPaths().iterator().next());
            assertTrue(saved.getName(), saved.getName().endsWith(".xlsx"));
            assertArrayEquals(sheet, Files.readAllBytes(saved.toPath()));
            // the screen closes half a second later
            Thread.sleep(600);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            assertTrue(clip.isFinishing());
        }
    }

    @Test
    public void aSpreadsheetThatCannotBeDownloadedIsReportedAndTheScreenCloses() throws Exception {
        shadowOf(app).declareActionUnbindable(
                "com.coloros.operationManual.feedbackandtips.seedlingCard.service.SkillTipsService");
        // the converter answers with the address of a download server that has gone away
        MockWebServer server = new MockWebServer();
        server.start();
        String url = server.url("/result/table.xlsx").toString();
        server.shutdown();
        BitmapBatchProcessor previous = ConverterRegistry.getProcessor();
        ConverterRegistry.setBatchProcessor(new BitmapBatchProcessor() {
            @Override public AsyncResult<BatchResult> processAsync(List<BatchInput> bitmaps) {
                return process(bitmaps);
            }

            @Override public AsyncResult<BatchResult> process(List<BatchInput> bitmaps) {
                return AsyncResult.just(new BatchResult(null, url, 0, 0, ".xlsx"));
            }

            @Override public void cancel() {
            }

            @Override public boolean isRunning() {
                return false;
            }
        });
        try {
            ExcelClipActivity clip = photographAndConfirm();
            String failed = app.getString(resources.StringResources.saveFailed);
            waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(failed, ShadowToast.getTextOfLatestToast());
            // the screen closes half a second later, as after any answer of the converter
            Thread.sleep(600);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            assertTrue(clip.isFinishing());
        } finally {
            ConverterRegistry.setBatchProcessor(previous);
        }
    }
}
