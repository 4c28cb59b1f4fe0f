/*
 * Writes bitmaps and objects to files as tasks on WorkExecutor, so each call returns before its
 * write finishes. Objects go through Gson to JSON, and fastjson then re-parses that text and
 * pretty-prints it.
 */
package app.core

import android.graphics.Bitmap
import com.alibaba.fastjson.JSON
import com.google.gson.Gson
import com.oplus.scanner.common.utils.DumpUtils
import com.oplus.scanner.common.utils.WorkExecutor
import java.io.File

object DumpHelper {
    @JvmStatic
    fun dumpBitmap(bitmap: Bitmap, file: File) {
        // The bitmap is used later on the worker, not copied here, so it should stay unrecycled
        // until then.
        WorkExecutor.execute {
            DumpUtils.saveBitmap(bitmap, file)
        }
    }

    @JvmStatic
    fun dumpObject(obj: Any, file: File) {
        WorkExecutor.execute {
            // The true flag asks fastjson for formatted output.
            DumpUtils.saveString(
                JSON.toJSONString(
                    JSON.parse(
                        Gson().toJson(obj)
                    ), true
                ), file
            )
        }
    }

    // The names the translate dumper uses for the two calls above.
    @JvmStatic
    fun dumpToJpeg(bitmap: Bitmap, file: File) = dumpBitmap(bitmap, file)

    @JvmStatic
    fun dumpPackableToJson(obj: Any, file: File) = dumpObject(obj, file)
}
