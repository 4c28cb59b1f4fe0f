// Stand-in for the system open-ID SDK (the device's id service is not rebuilt): each id kind is a random
// id made on first request and kept in this app's preferences, so it stays the same for this install.
package openid

import android.content.Context
import java.util.UUID

object OpenIdUtils {
    private const val FILE = "open_id_stand_in"

    @JvmStatic
    fun init(context: Context) = Unit

    @JvmStatic
    fun getOpenId(context: Context, type: IdType): String {
        val prefs = context.getSharedPreferences(FILE, Context.MODE_PRIVATE)
        return prefs.getString(type.name, null) ?: UUID.randomUUID().toString().also {
            prefs.edit().putString(type.name, it).apply()
        }
    }

    @JvmStatic
    fun getDUID(context: Context): String = getOpenId(context, IdType.DUID)

    @JvmStatic
    fun getOUID(context: Context): String = getOpenId(context, IdType.OUID)

    @JvmStatic
    fun getGUID(context: Context): String = getOpenId(context, IdType.GUID)

    @JvmStatic
    fun getAUID(context: Context): String = getOpenId(context, IdType.AUID)
}
