package com.coloros.ocrscanner;

import android.app.Activity;

import java.util.LinkedHashMap;
import java.util.Map;

/** The older tree's open activities by local class name, added on create and removed on destroy. */
public final class ActivityCollector {
    private static final ActivityCollector INSTANCE = new ActivityCollector();

    private final Map<String, Activity> activities = new LinkedHashMap<>();

    private ActivityCollector() {
    }

    public static ActivityCollector getInstance() {
        return INSTANCE;
    }

    public synchronized void addActivity(String name, Activity activity) {
        activities.put(name, activity);
    }

    public synchronized void removeActivity(String name) {
        activities.remove(name);
    }
}
