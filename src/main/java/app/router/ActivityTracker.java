/*
 * Keeps a stack of weak references to activities. Once register attaches the lifecycle callbacks
 * to an application, each created activity is pushed and each destroyed one is removed. Only the
 * create and destroy events are used, and the other callbacks do nothing. Both stack updates are
 * synchronized on the tracker, so callbacks from different threads do not interleave.
 */
package app.router;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.Stack;

public class ActivityTracker {
    /**
     * Weak references let a tracked activity be garbage collected; entries whose referent is
     * already cleared are skipped when searching for one to remove.
     */
    private final Stack<WeakReference<Activity>> activityStack = new Stack<>();

    private final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            pushActivity(activity);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            removeActivity(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {}

        @Override
        public void onActivityResumed(Activity activity) {}

        @Override
        public void onActivityStarted(Activity activity) {}

        @Override
        public void onActivityStopped(Activity activity) {}

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
    };

    private synchronized void pushActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        activityStack.push(new WeakReference<>(activity));
    }

    // Removes the topmost entry that refers to this same activity instance.
    private synchronized void removeActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        int size = activityStack.size();
        // Scanning from the end finds the most recent push first; if the same activity was pushed
        // twice, one destroy call removes only the upper entry.
        for (int i = size - 1; i >= 0; i--) {
            try {
                WeakReference<Activity> reference = activityStack.get(i);
                if (reference != null) {
                    Activity current = reference.get();
                    if (current == null) continue;
                    if (current == activity) {
                        activityStack.remove(i);
                        return;
                    }
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Activities created before this call are not tracked, and a null application is ignored.
     */
    public void register(Application application) {
        if (application != null) {
            application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }
    }
}
