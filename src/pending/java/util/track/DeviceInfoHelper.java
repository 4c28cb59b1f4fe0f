/*
 * Returns device information for a context by delegating directly to ContextInfoProvider.getInfo.
 */
package util.track;

import util.info.ContextInfoProvider;

import android.content.Context;

public class DeviceInfoHelper {

    public static String getDeviceInfo(Context context){
        return ContextInfoProvider.getInfo(context);
    }

}
