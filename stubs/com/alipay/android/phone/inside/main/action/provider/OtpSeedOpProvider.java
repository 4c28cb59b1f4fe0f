// Stand-in for the Alipay "inside" SDK (not served by any registry): the payment code's one-time-password
// seed, which only a signed-in wallet stores; with none stored there is nothing to delete.
package com.alipay.android.phone.inside.main.action.provider;

public class OtpSeedOpProvider {
    public boolean deleteSeed() {
        return false;
    }
}
