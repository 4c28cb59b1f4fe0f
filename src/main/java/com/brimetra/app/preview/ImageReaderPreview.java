package com.brimetra.app.preview;

import android.content.Context;
import android.graphics.ImageFormat;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Size;
import android.view.Surface;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A preview whose surfaces are image readers: each frame that the camera writes is handed to the
 * analyzer while the preview runs, then closed.
 */
public class ImageReaderPreview extends PreviewView {

    /** Receives the preview frames; the image is closed once the call returns. */
    public interface ImageAnalyzer {
        void onPreviewFrame(Image image);
    }

    /** The surface type of an image reader, as the session configuration asks for it. */
    public static final int SURFACE_TYPE_IMAGE_READER = 2;

    private final Map<String, ImageReader> readers = new LinkedHashMap<>();
    private ImageAnalyzer analyzer;
    private volatile boolean previewing = false;

    public ImageReaderPreview(Context context) {
        super(context);
    }

    public ImageReaderPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageAnalyzer(ImageAnalyzer analyzer) {
        this.analyzer = analyzer;
    }

    @Override
    public int getSurfaceType() {
        return SURFACE_TYPE_IMAGE_READER;
    }

    @Override
    public synchronized Map<String, Surface> buildSurfaceMap(Map<String, Size> sizeMap, Handler handler) {
        Map<String, Surface> surfaces = new LinkedHashMap<>();
        for (Map.Entry<String, Size> entry : sizeMap.entrySet()) {
            Size size = entry.getValue();
            if (size == null) continue;
            ImageReader reader = readers.get(entry.getKey());
            if (reader == null || reader.getWidth() != size.getWidth() || reader.getHeight() != size.getHeight()) {
                if (reader != null) reader.close();
                reader = ImageReader.newInstance(size.getWidth(), size.getHeight(), ImageFormat.YUV_420_888, 2);
                reader.setOnImageAvailableListener(this::deliver, handler);
                readers.put(entry.getKey(), reader);
            }
            surfaces.put(entry.getKey(), reader.getSurface());
        }
        return surfaces;
    }

    private void deliver(ImageReader reader) {
        Image image = reader.acquireLatestImage();
        if (image == null) return;
        try {
            ImageAnalyzer target = analyzer;
            if (previewing && target != null) target.onPreviewFrame(image);
        } finally {
            image.close();
        }
    }

    @Override
    public void startPreview() {
        previewing = true;
    }

    @Override
    public void stopPreview() {
        previewing = false;
    }

    @Override
    public synchronized void release() {
        for (ImageReader reader : readers.values()) {
            reader.close();
        }
        readers.clear();
    }
}
