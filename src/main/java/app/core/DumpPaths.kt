package app.core

import com.oplus.scanner.common.utils.ApplicationHolder
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale

/** Where the recognition dumps go (the app's dump_log folder) and how their files are stamped. */
object DumpPaths {
    private const val DIR_NAME = "dump_log"
    private const val DATE_PATTERN = "yyyy-MM-dd_HH_mm_ss_SSS"

    @JvmStatic
    fun dumpDir(): File = File(ApplicationHolder.getApplication().filesDir, DIR_NAME).apply { mkdirs() }

    @JvmStatic
    fun getDumpDir(): File = dumpDir()

    @JvmStatic
    fun dateFormat(): SimpleDateFormat = SimpleDateFormat(DATE_PATTERN, Locale.US)

    val dateFormat: SimpleDateFormat
        get() = dateFormat()
}
