/*
 * Receives a parse outcome: onSuccess gets the ParseData, and onFailed carries no detail.
 */
package com.oplus.scanengine.parser;

import com.oplus.scanengine.common.data.ParseData;

public interface ParseCallBack {
    void onSuccess(ParseData parseData);
    void onFailed();
}
