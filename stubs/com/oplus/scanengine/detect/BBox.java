// Stand-in for the scan engine's native code detector (a neural model shipped as a native
// library, not on this host): one detected code region, corners in pixels, the decoder index as
// label (0 one-dimensional, 1 QR) and the scores.
package com.oplus.scanengine.detect;

public class BBox {
    public float x1;
    public float y1;
    public float x2;
    public float y2;
    public int label;
    public float score;
    public float blurScore;

    public BBox(float x1, float y1, float x2, float y2, int label, float score, float blurScore) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
        this.label = label;
        this.score = score;
        this.blurScore = blurScore;
    }
}
