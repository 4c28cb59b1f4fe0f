package capture;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/** The tests' camera: registered with the dispatcher, each shutter press takes the picture held up to it. */
public final class HeldCamera implements CaptureListener {
    public Bitmap shot;

    public HeldCamera(Bitmap shot) {
        this.shot = shot;
    }

    /** What a camera sees of a document: a white 280×440 page on a dark 400×560 table. */
    public static Bitmap pageOnDarkTable() {
        Bitmap photo = Bitmap.createBitmap(400, 560, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        canvas.drawColor(Color.DKGRAY);
        Paint white = new Paint();
        white.setColor(Color.WHITE);
        canvas.drawRect(60, 60, 340, 500, white);
        return photo;
    }

    @Override public void requestCapture(CaptureCallback callback) { callback.onCapture(shot); }
    @Override public void start() {}
    @Override public void stop() {}
    @Override public void pause() {}
    @Override public void release() {}
    @Override public void rotate(int degree) {}
}
