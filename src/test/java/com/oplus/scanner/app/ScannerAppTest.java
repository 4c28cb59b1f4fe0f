package com.oplus.scanner.app;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.CounterTarget;
import app.application2.TaskTarget;
import malltarget.DocumentTarget;

@RunWith(RobolectricTestRunner.class)
public class ScannerAppTest {

    @Test
    public void theApplicationHandsItsStartToTheModulesThatComponentInitLoads() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof ScannerApp);
        // each module application got attachBaseContext and onCreate from ApplicationDelegate
        assertSame(app, TaskTarget.application.getApp());
        assertSame(app, CounterTarget.instance.get().getApplication());
        assertSame(app, DocumentTarget.acquire().getContext());
    }
}
