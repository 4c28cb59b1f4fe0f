/*
 * Keeps a UserEntity as JSON under one key in a private SharedPreferences file named from the app
 * package. updateUsername reads that entity, changes it and writes it back. The preferences object
 * and its editor are created lazily in static fields and shared by all callers. clearSession
 * empties the whole file and the user-center cache.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.nearme.aidl.UserEntity;

import util.log.LogUtil;
import stringtable.StringTable;
import usercenter.cache.UserCenterCache;

public final class UserSessionStore {

    /**
     * Created on first access from whichever context arrives first, then reused for every later
     * call.
     */
    private static SharedPreferences prefs;
    private static SharedPreferences.Editor prefsEditor;
    public static final String userEntityKey = StringTable.userEntityKey();

    public static void clearSession(Context context) {
        getEditor(context).clear().apply();
        UserCenterCache.getInstance().clearCache();
    }

    private static SharedPreferences.Editor getEditor(Context context) {
        if (prefsEditor == null) {
            prefsEditor = getPrefs(context).edit();
        }
        return prefsEditor;
    }

    public static String getUsername(Context context) {
        UserEntity entity = readUserEntity(context, null);
        if (entity != null) {
            return entity.getUsername();
        }
        return null;
    }

    private static SharedPreferences getPrefs(Context context) {
        if (prefs == null) {
            prefs = context.getApplicationContext()
                    .getSharedPreferences(context.getApplicationContext().getPackageName() + "_suffix_usercenter_sharepreference", 0);
        }
        return prefs;
    }

    public static String getString2(Context context, String key, String defaultValue) {
        if (context == null) {
            LogUtil.error("UserSessionStore", " param: context is null");
            // A null context returns an empty string, not defaultValue, and readUserEntity then
            // treats it as no entity.
            return "";
        }
        return getPrefs(context).getString(key, defaultValue);
    }

    public static UserEntity readUserEntity(Context context, UserEntity defaultValue) {
        String json = getString2(context, userEntityKey, null);
        // A missing key and an empty stored string both lead to null without any parsing.
        if (!TextUtils.isEmpty(json)) {
            return UserEntity.fromGson(json);
        }
        return null;
    }

    public static void saveUserEntity(Context context, UserEntity userEntity) {
        if (userEntity == null) {
            return;
        }
        putString2(context, userEntityKey, UserEntity.toJson(userEntity));
    }

    public static void updateUsername(Context context, String username) {
        UserEntity entity = readUserEntity(context, null);
        if (entity != null) {
            entity.setUsername(username);
            saveUserEntity(context, entity);
        }
    }

    public static void putString2(Context context, String key, String value) {
        // apply() updates memory at once and writes to disk in the background, so it reports no
        // failure.
        getEditor(context).putString(key, value).apply();
    }
}
