package usercenter.cache;

/** A cache that can be emptied back to its starting state (UserCenterCache). */
public interface CacheCleaner {
    void clearCache();
}
