/*
 * Caches PDFBox fonts and shadings keyed by their indirect COSObject and holds each value through
 * a SoftReference, so the garbage collector may reclaim it under memory pressure. A getter returns
 * null both when nothing was stored and when the value has been collected, so callers must be able
 * to load the resource again. Only the font and shading maps are read or written here. The maps
 * are plain HashMaps with no synchronization.
 */
package pdf.cache;

import com.tom_roush.pdfbox.pdmodel.font.PDFont;

import com.tom_roush.pdfbox.cos.COSObject;
import com.tom_roush.pdfbox.pdmodel.graphics.pattern.PDAbstractPattern;
import com.tom_roush.pdfbox.pdmodel.graphics.shading.PDShading;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class SoftResourceCache implements ResourceCache {
    private final Map<COSObject, SoftReference<PDFont>> fonts;
    private final Map<COSObject, SoftReference<PDShading>> shadings;
    private final Map<COSObject, SoftReference<PDAbstractPattern>> patterns;
    private final Map<COSObject, SoftReference<Object>> images;
    private final Map<COSObject, SoftReference<Object>> forms;
    private final Map<COSObject, SoftReference<Object>> colorSpaces;
    private final Map<COSObject, SoftReference<Object>> functions;

    public SoftResourceCache() {
        this.fonts = new HashMap();
        this.shadings = new HashMap();
        this.patterns = new HashMap();
        this.images = new HashMap();
        this.forms = new HashMap();
        this.colorSpaces = new HashMap();
        this.functions = new HashMap();
    }

    @Override
    public PDShading getShading(COSObject indirect) {
        SoftReference<PDShading> ref = this.shadings.get(indirect);
        return ref != null ? ref.get() : null;
    }

    @Override
    public void putShading(COSObject indirect, PDShading shading) {
        // Storing again under the same key replaces the earlier reference; a null value reads back
        // as null.
        this.shadings.put(indirect, new SoftReference<>(shading));
    }

    @Override
    public PDFont getFont(COSObject indirect) {
        SoftReference<PDFont> ref = this.fonts.get(indirect);
        return ref != null ? ref.get() : null;
    }

    @Override
    public void putFont(COSObject indirect, PDFont font) {
        this.fonts.put(indirect, new SoftReference<>(font));
    }
}
