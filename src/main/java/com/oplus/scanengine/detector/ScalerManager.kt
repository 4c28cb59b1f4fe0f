/*
 * Predicts an integer zoom step from a detection box, so that the box stays in frame when the view
 * is scaled about the point (screenCenterX/2, screenCenterY/2). It finds the box's smallest margin
 * on each axis, turns each margin into a scale factor, keeps the smaller of the two, and maps that
 * onto a range capped at MAX_ZOOM.
 */
package com.oplus.scanengine.detector

import android.graphics.Matrix
import android.graphics.Rect
import android.util.Log

object ScalerManager {

    private const val TAG = "ScalerManager"

    private const val MAX_ZOOM = 99

    fun predictScaledByRect(rect:Rect, screenCenterX: Int, screenCenterY: Int): Int {

        Log.d(TAG, "ScreenCenterX =$screenCenterX  ScreenCenterY =$screenCenterY");

        if (screenCenterY <= 0 && screenCenterY <= 0) {
            return 0;
        }

        //取图框最小距离
        val dangerX: Int = Math.min(rect.left, screenCenterX - rect.right);
        val dangerY: Int = Math.min(rect.top, screenCenterY - rect.bottom);

        Log.d(TAG, "dangerX =$dangerX  dangerY =$dangerY");

        // Half-size over half-size minus margin; e.g. screenCenterX=1000, dangerX=100 gives
        // 500/400=1.25.
        val wDanger_1: Float = screenCenterX / 2f / (screenCenterX / 2f - dangerX);
        val hDanger_1: Float = screenCenterY / 2f / (screenCenterY / 2f - dangerY);

        var maxZoom: Float = if (wDanger_1 > hDanger_1) hDanger_1 else wDanger_1;
        Log.d(TAG, "maxZoomX =$maxZoom");

        //缩放最大值
        val zoomBase = 100f;
        // Maps a factor of 1 to 0; e.g. 1.25 gives (125-100)*99/899≈2.75, truncated to 2; results
        // above 99 clamp to MAX_ZOOM.
        val zoomValue: Int = if (((zoomBase * maxZoom - zoomBase) * MAX_ZOOM / 899).toInt() > MAX_ZOOM) MAX_ZOOM else ((zoomBase * maxZoom - zoomBase) * MAX_ZOOM / 899).toInt();
        Log.d(TAG, "zoomValue =$zoomValue");

        //验证框点
        val targetPoint = floatArrayOf(1f * rect.left, 1f * rect.top, 1f * rect.right, 1f * rect.bottom);
        Log.d(TAG, "targetPoint =${targetPoint.contentToString()}");

        val matrix = Matrix();
        matrix.setScale(maxZoom, maxZoom, screenCenterX / 2f, screenCenterY / 2f);
        matrix.mapPoints(targetPoint);

        Log.d(TAG, "scaledPoint =${targetPoint.contentToString()}");
        return zoomValue;
    }
}
