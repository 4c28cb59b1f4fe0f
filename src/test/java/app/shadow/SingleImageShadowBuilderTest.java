package app.shadow;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Looper;

import com.oplus.supertext.core.data.ImageItem;
import com.oplus.supertext.core.view.supertext.SuperTextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The shadow of one dragged picture in the text screen. */
@RunWith(RobolectricTestRunner.class)
public class SingleImageShadowBuilderTest {

    @Test
    public void onDragStartThePictureShrinksToItsShadowSizeUnderTheFinger() {
        Application app = RuntimeEnvironment.getApplication();
        ImageItem item = new ImageItem();
        item.setImageRect(new Rect(100, 100, 300, 200));
        item.setImageRealRect(new Rect(100, 100, 300, 200));
        Bitmap picture = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        SingleImageShadowBuilder builder = new SingleImageShadowBuilder(DragShadowUtils.wrapBitmapAsShadow(picture),
                item, new PointF(150, 150), new SuperTextView(app), new Matrix());
        builder.onProvideShadowMetrics(new Point(), new Point());

        builder.onDragStart();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        Rect[] drawn = new Rect[1];
        builder.onDrawShadow(new Canvas(Bitmap.createBitmap(2000, 2000, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
                drawn[0] = new Rect(dst);
            }
        });
        Point shadow = DragShadowUtils.scaleShadowSize(app, new Point(200, 100));
        assertEquals(shadow.x, drawn[0].width());
        assertEquals(shadow.y, drawn[0].height());
    }
}
