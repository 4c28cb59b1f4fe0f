package com.oplus.scanner.common.backup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;

import com.oplus.backup.sdk.SelfBackupHelper;
import com.oplus.backup.sdk.common.host.BREngineConfig;
import com.oplus.docscanner.common.utils.DocumentExportUtils;
import com.oplus.docscanner.ui.document.database.SydeNiaDBHelper;
import com.oplus.docscanner.ui.document.entity.DocumentsEntity;
import com.oplus.docscanner.ui.document.entity.DocumentsRowContent;
import com.oplus.docscanner.ui.document.entity.ImagesRowContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

/**
 * The app's backup and restore plugins, driven as the phone-clone host drives them: the saved
 * documents that the manifest names for backup are written out, and a deleted document comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class ScannerBackupPluginTest {

    private static BREngineConfig config(File root, boolean restore) {
        BREngineConfig config = new BREngineConfig();
        config.setSource("PhoneClone");
        if (restore) {
            config.setRestoreRootPath(root.getPath());
            config.setBrType(1);
        } else {
            config.setBackupRootPath(root.getPath());
        }
        return config;
    }

    @Test
    public void phoneCloneBringsADeletedDocumentBack() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File page = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "src_files/page_clone.jpg");
        page.getParentFile().mkdirs();
        byte[] content = {9, 8, 7, 6};
        Files.write(page.toPath(), content);
        SydeNiaDBHelper helper = new SydeNiaDBHelper(context);
        long documentId = helper.insertDocument(new DocumentsRowContent(
                "Clone doc", page.getPath(), 1, 1L, 2L, "camera", false, false, null));
        long imageId = helper.insertImage(new ImagesRowContent(
                page.getPath(), "", "", "", "", documentId, 0, "", 2L, 0, ""));
        File root = new File(context.getCacheDir(), "clone");

        ScannerBackupPlugin backup = new ScannerBackupPlugin();
        backup.onCreate(context, new SelfBackupHelper.LocalPluginHandler(backup), config(root, false));
        backup.onPrepare(new Bundle());
        backup.onBackup(new Bundle());
        assertEquals(1, backup.onDestroy(new Bundle()).getInt("br_result"));
        assertTrue(new File(root, "OcrScanner/version.json").isFile());

        helper.getDatabase().getSydeNiaDao().deleteByIds(Collections.singletonList(documentId));
        helper.getDatabase().getImagesDao().deleteByIds(Collections.singletonList(imageId));
        assertTrue(page.delete());
        assertNull(DocumentExportUtils.getDocumentByTitle(context, "Clone doc"));

        ScannerRestorePlugin restore = new ScannerRestorePlugin();
        restore.onCreate(context, new SelfBackupHelper.LocalPluginHandler(restore), config(root, true));
        restore.onPrepare(new Bundle());
        restore.onRestore(new Bundle());
        assertEquals(1, restore.onDestroy(new Bundle()).getInt("br_result"));

        DocumentsEntity back = DocumentExportUtils.getDocumentByTitle(context, "Clone doc");
        assertNotNull(back);
        assertEquals(1, DocumentExportUtils.getImagesByDocumentId(context, back.getId()).size());
        assertArrayEquals(content, Files.readAllBytes(page.toPath()));
    }
}
