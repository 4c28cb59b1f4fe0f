package app.file.extensiondata;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** A page file keeps its crop corners and its filter as extension data next to the picture. */
@RunWith(RobolectricTestRunner.class)
public class ExtensionDataHelperTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void cropCornersAndFilterSurviveAWriteAndRead() throws Exception {
        File page = folder.newFile("page.jpg");
        float[] corners = {1f, 2f, 100f, 2f, 100f, 150f, 1f, 150f};
        ExtensionDataHelper.INSTANCE.writeWithEncoder(corners, page.getPath(), TrapezoidExtensionData.class);
        ExtensionDataHelper.INSTANCE.writeWithEncoder(3, page.getPath(), EffectExtensionData.class);

        assertArrayEquals(corners,
                (float[]) ExtensionDataHelper.INSTANCE.readWithDecoder(page.getPath(), TrapezoidExtensionData.class), 0f);
        assertEquals(3, ExtensionDataHelper.INSTANCE.readWithDecoder(page.getPath(), EffectExtensionData.class));
    }

    @Test
    public void missingOrAllZeroCornersReadAsNone() throws Exception {
        File page = folder.newFile("plain.jpg");
        assertNull(ExtensionDataHelper.INSTANCE.readWithDecoder(page.getPath(), TrapezoidExtensionData.class));

        ExtensionDataHelper.INSTANCE.writeWithEncoder(new float[8], page.getPath(), TrapezoidExtensionData.class);
        assertNull(ExtensionDataHelper.INSTANCE.readWithDecoder(page.getPath(), TrapezoidExtensionData.class));
    }
}
