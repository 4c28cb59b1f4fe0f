/*
 * Process-wide singleton whose clearCache resets a counter to 0 and a timestamp to -1, then logs
 * success.
 */
package usercenter.cache;

import android.util.Log;

public class UserCenterCache implements CacheCleaner {
    private static UserCenterCache instance = null;
    private int count;
    private volatile long timestamp = -1;

    /**
     * Locks on the class twice, through the modifier and the inner block, so concurrent first
     * calls to getInstance still create one instance.
     */
    public static synchronized CacheCleaner getInstance() {
        CacheCleaner cacheCleaner;
        synchronized (UserCenterCache.class) {
            if (instance == null) {
                instance = new UserCenterCache();
            }
            cacheCleaner = instance;
        }
        return cacheCleaner;
    }

    @Override
    public void clearCache() {
        this.count = 0;
        this.timestamp = -1;
        Log.i("userCenterIpc", "clean cache success");
    }
}
