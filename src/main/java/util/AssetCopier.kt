package util

import android.content.Context
import android.util.Log
import java.io.File

object AssetCopier {

    private const val TAG = "AssetCopier"

    /**
     * Copies the APK asset [name] to the files directory under the same name, replacing any file
     * there. Failures are only logged; the caller then finds the file missing.
     */
    @JvmStatic
    fun copyAsset(context: Context, name: String) {
        runCatching {
            val dest = File(context.filesDir, name)
            context.assets.open(name).use { input ->
                dest.outputStream().use { input.copyTo(it) }
            }
        }.onFailure {
            Log.e(TAG, "copyAsset $name error: ${it.message}")
        }
    }
}
