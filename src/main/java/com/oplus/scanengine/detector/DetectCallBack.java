package com.oplus.scanengine.detector;

import com.oplus.scanengine.common.data.DetectData;

import java.util.ArrayList;

/**
 * Receives the code regions that a detection found, or its failure (nothing found).
 */
public interface DetectCallBack {
    void onSuccess(ArrayList<DetectData> results);

    void onFailed();
}
