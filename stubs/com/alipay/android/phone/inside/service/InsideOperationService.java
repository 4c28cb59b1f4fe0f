// Stand-in for the Alipay "inside" SDK (not served by any registry). The real SDK asks the
// signed-in Alipay wallet whether it can route a code. Here no wallet is signed in, so every
// scan-route request answers unsuccessful and unsupported, and the callers fall back to their
// other routes.
package com.alipay.android.phone.inside.service;

import android.content.Context;

import com.alipay.android.phone.inside.api.model.request.ScanCodeV2Model;
import com.alipay.android.phone.inside.api.result.OperationResult;

import org.json.JSONException;
import org.json.JSONObject;

public final class InsideOperationService {
    private static final InsideOperationService INSTANCE = new InsideOperationService();

    /** Result code of a request made while no account is signed in. */
    public static final int CODE_NOT_LOGIN = 4001;

    private InsideOperationService() {
    }

    public static InsideOperationService getInstance() {
        return INSTANCE;
    }

    public OperationResult startAction(Context context, ScanCodeV2Model model) {
        try {
            JSONObject result = new JSONObject()
                    .put("success", false)
                    .put("resultCode", CODE_NOT_LOGIN)
                    .put("routeHasRisk", false)
                    .put("routeSupport", false);
            return new OperationResult(result.toString());
        } catch (JSONException e) {
            return null;
        }
    }
}
