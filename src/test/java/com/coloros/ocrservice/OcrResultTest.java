package com.coloros.ocrservice;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OcrResultTest {

    @Test
    public void parcelKeepsRegionsParagraphsAndType() {
        OcrResult result = new OcrResult();
        result.resultCode = 0;
        result.text = "Hello world";
        result.language = "en";
        result.angle = 90;
        result.ocrType = 1;
        for (int i = 0; i < 2; i++) {
            OcrResult.OcrRegion region = new OcrResult.OcrRegion();
            region.boundingBox = "0,0," + (10 * (i + 1)) + ",10";
            region.content = "line" + i;
            region.translatedContent = "ligne" + i;
            region.paragraphId = i + 3;
            result.regions.add(region);
        }

        Parcel parcel = Parcel.obtain();
        result.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        OcrResult copy = OcrResult.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals("Hello world", copy.text);
        assertEquals(90, copy.angle);
        assertEquals(1, copy.ocrType);
        assertEquals(2, copy.regions.size());
        assertEquals("0,0,20,10", copy.regions.get(1).boundingBox);
        assertEquals("ligne1", copy.regions.get(1).translatedContent);
        assertEquals(4, copy.regions.get(1).paragraphId);
    }
}
