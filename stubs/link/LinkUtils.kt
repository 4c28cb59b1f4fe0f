// Stand-in for the cross-device linker's client helper (the linker is a system app of the vendor,
// not on this host). A link is an http(s) URL; opening one hands it to the linker app by a VIEW
// intent when that app is installed (result 1000), and fails with -1 when it is not.
package link

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri

object LinkUtils {
    private const val LINKER_PACKAGE = "com.oplus.linker"
    private const val RESULT_OK = 1000
    private const val RESULT_NO_LINKER = -1

    @JvmStatic
    fun isLinkUrl(url: String): Boolean {
        val scheme = runCatching { Uri.parse(url).scheme }.getOrNull()
        return scheme == "http" || scheme == "https"
    }

    @JvmStatic
    fun openLink(context: Context, url: String): Int {
        try {
            context.packageManager.getPackageInfo(LINKER_PACKAGE, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            return RESULT_NO_LINKER
        }
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            .setPackage(LINKER_PACKAGE)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
        return RESULT_OK
    }
}
