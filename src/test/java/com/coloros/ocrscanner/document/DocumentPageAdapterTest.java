package com.coloros.ocrscanner.document;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.coloros.ocrscanner.repository.local.document.DocumentPicModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** The pages of the recognition screen, each showing one picture of the document. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DocumentPageAdapterTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aPageShowsThePictureItWasUpdatedTo() throws Exception {
        ArrayList<DocumentPicModel> pictures = new ArrayList<>();
        pictures.add(new DocumentPicModel(pictureFile("taken.png", 10)));
        DocumentPageAdapter adapter = new DocumentPageAdapter(pictures, app);
        ArrayList<String> paths = new ArrayList<>();
        paths.add(pictureFile("filtered.png", 20));

        adapter.updatePaths(paths);
        DocumentPageAdapter.PageHolder holder = adapter.onCreateViewHolder(new FrameLayout(app), 0);
        adapter.onBindViewHolder(holder, 0);

        ImageView page = (ImageView) holder.itemView;
        assertEquals(20, ((BitmapDrawable) page.getDrawable()).getBitmap().getWidth());
    }

    private String pictureFile(String name, int size) throws Exception {
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }
}
