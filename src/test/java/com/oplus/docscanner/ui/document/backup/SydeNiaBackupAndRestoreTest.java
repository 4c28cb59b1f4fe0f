package com.oplus.docscanner.ui.document.backup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.os.Environment;

import com.oplus.docscanner.common.utils.DocumentExportUtils;
import com.oplus.docscanner.ui.document.database.SydeNiaDBHelper;
import com.oplus.docscanner.ui.document.entity.DocumentsEntity;
import com.oplus.docscanner.ui.document.entity.DocumentsRowContent;
import com.oplus.docscanner.ui.document.entity.ImagesRowContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.Closeable;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Pair;
import kotlin.Unit;

/** A phone-clone backup of the saved documents brings a deleted document and its page back. */
@RunWith(RobolectricTestRunner.class)
public class SydeNiaBackupAndRestoreTest {
    private final List<Closeable> open = new ArrayList<>();

    private FileDescriptor out(File root, String path) {
        try {
            File file = new File(root, path);
            file.getParentFile().mkdirs();
            FileOutputStream stream = new FileOutputStream(file);
            open.add(stream);
            return stream.getFD();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private FileDescriptor in(File root, String path) {
        try {
            FileInputStream stream = new FileInputStream(new File(root, path));
            open.add(stream);
            return stream.getFD();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void closeAll() throws IOException {
        for (Closeable c : open) c.close();
        open.clear();
    }

    @Test
    public void deletedDocumentComesBackFromBackup() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File page = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "src_files/page_backup.jpg");
        page.getParentFile().mkdirs();
        byte[] content = {1, 2, 3, 4, 5};
        Files.write(page.toPath(), content);
        SydeNiaDBHelper helper = new SydeNiaDBHelper(context);
        long documentId = helper.insertDocument(new DocumentsRowContent(
                "Backup doc", page.getPath(), 1, 1L, 2L, "camera", false, false, null));
        long imageId = helper.insertImage(new ImagesRowContent(
                page.getPath(), "", "", "", "", documentId, 0, "", 2L, 0, ""));

        File backupRoot = new File(context.getCacheDir(), "backup");
        SydeNiaBackupAndRestoreImpl backup = new SydeNiaBackupAndRestoreImpl();
        backup.onPrepareBackup(context, "PhoneClone");
        Pair<Integer, String> backedUp = backup.backupData(
                step -> Unit.INSTANCE, path -> out(backupRoot, path), cancel -> Unit.INSTANCE);
        closeAll();
        assertEquals(0, (int) backedUp.getFirst());

        helper.getDatabase().getSydeNiaDao().deleteByIds(Collections.singletonList(documentId));
        helper.getDatabase().getImagesDao().deleteByIds(Collections.singletonList(imageId));
        assertTrue(page.delete());
        assertNull(DocumentExportUtils.getDocumentByTitle(context, "Backup doc"));

        SydeNiaBackupAndRestoreImpl restore = new SydeNiaBackupAndRestoreImpl();
        assertEquals(1, restore.onPrepareRestore(context, "PhoneClone", null, path -> in(backupRoot, path)));
        Pair<Integer, String> restored = restore.restoreData(context, "1",
                (path, internal) -> in(backupRoot, path), cancel -> Unit.INSTANCE, step -> Unit.INSTANCE);
        closeAll();
        assertEquals(0, (int) restored.getFirst());

        DocumentsEntity back = DocumentExportUtils.getDocumentByTitle(context, "Backup doc");
        assertNotNull(back);
        assertEquals(1, DocumentExportUtils.getImagesByDocumentId(context, back.getId()).size());
        assertArrayEquals(content, Files.readAllBytes(page.toPath()));
    }

    @Test
    public void backupThatCannotWriteAPageIsNotReportedAsDone() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File page = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "src_files/page_unwritten.jpg");
        page.getParentFile().mkdirs();
        Files.write(page.toPath(), new byte[]{1, 2, 3});

        // the backup's storage takes the lists but runs out of room for the page
        File backupRoot = new File(context.getCacheDir(), "backup");
        SydeNiaBackupAndRestoreImpl backup = new SydeNiaBackupAndRestoreImpl();
        backup.onPrepareBackup(context, "PhoneClone");
        Pair<Integer, String> backedUp = backup.backupData(step -> Unit.INSTANCE, path -> {
            if (path.endsWith("page_unwritten.jpg")) {
                throw new IllegalStateException(new IOException("No space left on device"));
            }
            return out(backupRoot, path);
        }, cancel -> Unit.INSTANCE);
        closeAll();
        assertNotEquals(backedUp.getSecond(), 0, (int) backedUp.getFirst());
    }
}
