package com.oplus.scanner.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.SparseArray;

import java.lang.reflect.Field;

import com.oplus.scanner.other.di.impl.PrivacyTrackerImpl;
import com.oplus.scanner.router.api.init.ComponentInit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.oplus.scanner.ui.document.preiview.pic2pdf.DocumentPic2PDFActivity;

import app.CounterTarget;
import app.application2.TaskTarget;
import app.scanner2.LifecycleListener;
import app.scanner2.ScanAnalytics;
import malltarget.DocumentTarget;
import scanner.tracking.DocumentTrackingListener;
import scanner.tracking.PaymentTracker;
import usage.UsageObservable;

@RunWith(RobolectricTestRunner.class)
public class ApplicationStartTest {

    @Test
    public void theManifestsApplicationStartsEveryModuleThroughTheDelegate() {
        // Robolectric creates the application that the manifest names and calls its onCreate
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof ScannerApp);

        assertSame(app, TaskTarget.application.getApp());
        assertSame(app, CounterTarget.instance.get().getApplication());
        assertSame(app, DocumentTarget.acquire().getContext());
        // ScannerApp observes usage after the modules' start: the callbacks reach DI.preview
        UsageObservable.INSTANCE.beginUse();
        UsageObservable.INSTANCE.endUse();
    }

    @Test
    public void everyModuleApplicationsOnCreateRan() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Field delegate = ScannerApp.class.getDeclaredField("delegate");
        delegate.setAccessible(true);
        Field modulesField = ApplicationDelegate.class.getDeclaredField("appModules$delegate");
        modulesField.setAccessible(true);
        SparseArray<?> modules = (SparseArray<?>) ((kotlin.Lazy<?>) modulesField.get(delegate.get(app))).getValue();
        assertEquals(20, modules.size());
        for (int i = 0; i < modules.size(); i++) {
            Object module = modules.valueAt(i);
            // each module keeps the application that its onCreate was handed
            boolean kept = false;
            for (Field field : module.getClass().getDeclaredFields()) {
                if (Application.class.isAssignableFrom(field.getType())) {
                    field.setAccessible(true);
                    assertSame(module.getClass().getName(), app, field.get(module));
                    kept = true;
                }
            }
            assertTrue(module.getClass().getName(), kept);
        }
    }

    @Test
    public void aServiceIsFoundByItsIdOrElseByTheLastCreatorOfItsInterface() {
        assertTrue(ComponentInit.findService(ScanAnalytics.class, Integer.MAX_VALUE)
                instanceof DocumentTrackingListener);
        // PaymentTracker is found by its id although PrivacyTrackerImpl is listed after it
        assertTrue(ComponentInit.findService(LifecycleListener.class, Integer.MAX_VALUE)
                instanceof PaymentTracker);
        assertTrue(ComponentInit.findService(LifecycleListener.class, 12345)
                instanceof PrivacyTrackerImpl);
        assertNull(ComponentInit.findService(Runnable.class, 0));
    }

    @Test
    public void aRouterTagFindsTheScreenThatServesItAndAnUnknownTagNone() {
        assertSame(DocumentPic2PDFActivity.class, ComponentInit.findRouterClass("activity_pic2pdf"));
        assertNull(ComponentInit.findRouterClass("activity_unknown"));
    }
}
