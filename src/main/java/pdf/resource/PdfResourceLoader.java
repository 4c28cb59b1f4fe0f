/*
 * Opens files from the app's assets through an AssetManager that init stores statically; init must
 * run first.
 */
package pdf.resource;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * A basic implementation for PDFBox that can load resources from android assets.
 */
public class PdfResourceLoader {

  private static AssetManager assets;

  public static InputStream openAsset(String assetName) throws IOException {
    // If init was not called, this only logs; the open call on the null manager then throws
    // NullPointerException.
    if (!isInitialized()) {
      Log.e("PdfBox-Android", "PDFBoxResourceLoader is not initialized, call PDFBoxResourceLoader.init() before use");
    }
    return assets.open(assetName);
  }

  public static void init(Context context) {
    assets = context.getApplicationContext().getAssets();
  }

  public static boolean isInitialized() {
    return assets != null;
  }
}
