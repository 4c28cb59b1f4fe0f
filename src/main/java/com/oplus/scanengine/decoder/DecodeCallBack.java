/*
 * Receives a decode's outcome: a list of scan results, or a failure signal.
 */
package com.oplus.scanengine.decoder;

import com.oplus.scanengine.common.data.QBarScanResult;

import java.util.ArrayList;

public interface DecodeCallBack {
    void onResult(ArrayList<QBarScanResult> resultList);

    void onFailed();

}
