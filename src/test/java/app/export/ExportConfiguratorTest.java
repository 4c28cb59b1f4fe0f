package app.export;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.ixsavan.DocTypeSettings;

/** The export switches of the cloud config decide what the document screens offer. */
@RunWith(RobolectricTestRunner.class)
public class ExportConfiguratorTest {

    @Test
    public void onlyAnExactTrueKeepsASwitchOn() {
        ScanExportConfig config = new ScanExportConfig("false", "true", "TRUE", "true", "true", "true",
                "true", "true", "true", "true", "true", "true", "true");
        ExportConfigurator.INSTANCE.reportConfig(config);

        assertFalse(DocTypeSettings.INSTANCE.isEnabled("enable_export_word", true));
        assertTrue(DocTypeSettings.INSTANCE.isEnabled("enable_export_excel", false));
        assertFalse(DocTypeSettings.INSTANCE.isEnabled("enable_export_ppt", true));
        assertTrue(DocTypeSettings.INSTANCE.isEnabled("enable_never_reported", true));
    }
}
