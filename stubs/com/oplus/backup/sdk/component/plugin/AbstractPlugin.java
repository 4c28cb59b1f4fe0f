// Stand-in for the backup SDK's AbstractPlugin (the system backup app's plugin SDK, not served by
// any registry): the base of a backup or restore plugin. It keeps what the host hands it on
// creation and asks the host for file descriptors with a "get_file_descriptor" intent, waiting
// for the host's answer through onReveiveMsg.
package com.oplus.backup.sdk.component.plugin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import com.oplus.backup.sdk.common.host.BREngineConfig;
import com.oplus.backup.sdk.component.BRPluginHandler;

import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public abstract class AbstractPlugin {
    private static final String ACTION_GET_FILE_DESCRIPTOR = "get_file_descriptor";
    private static final long ANSWER_TIMEOUT_SECONDS = 30;

    private Context context;
    private BRPluginHandler pluginHandler;
    private BREngineConfig brEngineConfig;
    private final Map<String, CountDownLatch> waiting = new HashMap<>();
    private final Map<String, ParcelFileDescriptor> answers = new HashMap<>();
    // The descriptors stay referenced while the plugin lives: a collected ParcelFileDescriptor
    // closes its file.
    private final List<ParcelFileDescriptor> opened = new ArrayList<>();

    public void onCreate(Context context, BRPluginHandler handler, BREngineConfig config) {
        this.context = context;
        this.pluginHandler = handler;
        this.brEngineConfig = config;
    }

    public Context getContext() {
        return context;
    }

    public BRPluginHandler getPluginHandler() {
        return pluginHandler;
    }

    public BREngineConfig getBrEngineConfig() {
        return brEngineConfig;
    }

    /** Asks the host to open the file at path; null when the host gives none. */
    public FileDescriptor getFileDescriptor(String path) {
        CountDownLatch latch = new CountDownLatch(1);
        synchronized (this) {
            waiting.put(path, latch);
        }
        Intent intent = new Intent(ACTION_GET_FILE_DESCRIPTOR);
        intent.putExtra("file_path", path);
        pluginHandler.sendMsg(intent, true);
        try {
            latch.await(ANSWER_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        ParcelFileDescriptor pfd;
        synchronized (this) {
            waiting.remove(path);
            pfd = answers.remove(path);
            if (pfd != null) {
                opened.add(pfd);
            }
        }
        return pfd == null ? null : pfd.getFileDescriptor();
    }

    /** The host's answer to a request sent with sendMsg. */
    public void onReveiveMsg(Intent intent, boolean isSync) {
        if (intent == null || !ACTION_GET_FILE_DESCRIPTOR.equals(intent.getAction())) {
            return;
        }
        String path = intent.getStringExtra("file_path");
        CountDownLatch latch;
        synchronized (this) {
            ParcelFileDescriptor pfd = intent.getParcelableExtra("file_descriptor");
            if (pfd != null) {
                answers.put(path, pfd);
            }
            latch = waiting.get(path);
        }
        if (latch != null) {
            latch.countDown();
        }
    }

    public abstract Bundle onPrepare(Bundle bundle);

    public abstract Bundle onPreview(Bundle bundle);

    public abstract void onPause(Bundle bundle);

    public abstract void onContinue(Bundle bundle);

    public abstract void onCancel(Bundle bundle);

    public abstract Bundle onDestroy(Bundle bundle);
}
