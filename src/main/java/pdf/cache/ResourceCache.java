package pdf.cache;

import com.tom_roush.pdfbox.cos.COSObject;
import com.tom_roush.pdfbox.pdmodel.font.PDFont;
import com.tom_roush.pdfbox.pdmodel.graphics.shading.PDShading;

/** Fonts and shadings kept per indirect object. */
public interface ResourceCache {
    PDShading getShading(COSObject indirect);
    void putShading(COSObject indirect, PDShading shading);
    PDFont getFont(COSObject indirect);
    void putFont(COSObject indirect, PDFont font);
}
