// Stand-in for the vendor framework's enterprise contact-policy manager (a system service of the device, not
// rebuilt). A stock device has no enterprise contact policy: every pattern and mode is 0 (none), nothing is blocked.
package android.os.customize;

import android.content.Context;

public class OplusCustomizeContactManager {
    private static final OplusCustomizeContactManager INSTANCE = new OplusCustomizeContactManager();

    public static OplusCustomizeContactManager getInstance(Context context) {
        return INSTANCE;
    }

    public int getContactBlockPattern() {
        return 0;
    }

    public int getContactMatchPattern() {
        return 0;
    }

    public int getContactNumberHideMode() {
        return 0;
    }

    public int getContactNumberMaskEnable() {
        return 0;
    }

    public int getContactOutgoOrIncomePattern() {
        return 0;
    }

    public boolean isContactBlackListEnable() {
        return false;
    }

    public boolean isForbidCallLogEnable() {
        return false;
    }
}
