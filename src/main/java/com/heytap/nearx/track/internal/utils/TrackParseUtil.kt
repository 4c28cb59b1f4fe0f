/*
 * Converts between tracking objects and JSON by reflection, and builds the common event head.
 * convertToClassInstance parses a JSON string and fills a new instance by matching declared field
 * names and types, using readFieldValue for each typed lookup. toJsonObject and putAnnotatedFields
 * go the other way, copying annotated field values into a JSONObject. packCommonHead builds the
 * head only after a module config lookup and an NTP time request have both called back, so the
 * result reaches the caller through its callback and not as a return value.
 */
package com.heytap.nearx.track.internal.utils

import android.text.TextUtils
import com.heytap.nearx.track.internal.common.BlackListParser
import com.heytap.nearx.track.internal.common.content.ContextManager
import com.heytap.nearx.track.internal.common.content.GlobalConfigHelper
import com.heytap.nearx.track.internal.common.ntp.NtpManager
import com.heytap.nearx.track.internal.extension.appContext
import com.heytap.nearx.track.internal.extension.stackTraceOf
import com.heytap.nearx.track.internal.storage.data.ModuleConfig
import com.heytap.nearx.visulization_assist.ExportField
import com.heytap.baselib.database.annotation.DbColumn
import org.json.JSONException
import org.json.JSONObject
import java.lang.reflect.Field

object TrackParseUtil {

    private const val TAG = "TrackParseUtil"

    /**
     * Picks the parser getter by the field's Java type, boxed or primitive, and stores booleans as
     * ints where only 1 is true. A List field reads a ';'-separated string with trailing empty
     * parts dropped, so "a;b;" becomes [a, b]. Unsupported types, empty list strings and any
     * exception all give null, which makes the caller skip the field.
     */
    private fun BlackListParser.readFieldValue(strName: String, fieldType: Class<*>): Any? {
        try {
            when (fieldType) {
                Integer.TYPE, Int::class.java -> return getInt(strName)
                java.lang.Long.TYPE, Long::class.java -> return getLong(strName)
                java.lang.Double.TYPE, Double::class.java -> return getDouble(strName)
                java.lang.Float.TYPE, Float::class.java -> return getFloat(strName)
                String::class.java -> return getString(strName)
                java.lang.Boolean.TYPE, Boolean::class.java -> return getInt(strName) == 1
                // List values are stored as a ';'-separated string
                MutableList::class.java -> return getString(strName)?.takeIf { !TextUtils.isEmpty(it) }
                    ?.split(";".toRegex())?.dropLastWhile { it.isEmpty() }?.toTypedArray()?.let { listOf(*it) }
            }
        } catch (e: Exception) {
            appContext().e(TAG, "getValueFromCursor error=$e")
        }

        return null
    }

    fun <T : Any> convertToClassInstance(
        src: String,
        convertType: Class<T>
    ): T? {
        // The only null result; after this point the instance is returned even when the JSON is
        // malformed, with its fields left at their constructor defaults.
        val instance = ReflectionHelper.createInstance(convertType) ?: return null

        // Malformed JSON is logged at debug level and leaves the parser null, which skips all
        // field assignment.
        val parser: BlackListParser? = try {
            BlackListParser.parse(src)
        } catch (e: JSONException) {
            appContext().d(
                TAG,
                "convertToClassInstanceByField error=[${stackTraceOf(e)}]"
            )
            null
        }
        if (parser != null) {
            // Only fields declared directly on convertType are filled, not inherited ones, and
            // each field name is used as the JSON key.
            convertType.declaredFields.forEach {
                // A null value leaves that field untouched rather than overwriting it.
                parser.readFieldValue(it.name, it.type)?.let { value ->
                    try {
                        // Reflection failures are caught per field, so one bad field does not stop
                        // the rest from being set.
                        ReflectionHelper.setField(convertType, it.name, instance, value)
                    } catch (e: NoSuchFieldException) {
                        appContext().d(
                            TAG,
                            "convertToClassInstanceByField NoSuchFieldException error=[${stackTraceOf(
                                e
                            )}]"
                        )
                    } catch (e: java.lang.ClassNotFoundException) {
                        appContext().d(
                            TAG,
                            "convertToClassInstanceByField ClassNotFoundException error=[${stackTraceOf(
                                e
                            )}]"
                        )
                    } catch (e: IllegalAccessException) {
                        appContext().d(
                            TAG,
                            "convertToClassInstanceByField IllegalAccessException error=[${stackTraceOf(
                                e
                            )}]"
                        )
                    }
                }
            }
        }

        return instance
    }

    @Throws(IllegalAccessException::class, JSONException::class)
    fun toJsonObject(target: Any, prefix: String = "\$"): JSONObject {
        val jsonObject = JSONObject()
        val declaredFields: Array<Field> = target.javaClass.declaredFields

        for (field in declaredFields) {
            val dbColumn = field.getAnnotation(DbColumn::class.java)
            dbColumn?.let {
                val name = if (it.dbColumnName.isEmpty()) prefix + field.name else it.dbColumnName
                // Needed so private fields can be read without an IllegalAccessException.
                field.isAccessible = true
                jsonObject.put(name, field.get(target))
            }
        }
        return jsonObject
    }

    /**
     * Walks from the target's class up through its superclasses, stopping before Object, and
     * writes each ExportField-annotated field. A null target adds nothing. Subclass fields are
     * written first, so a superclass field with the same export name replaces the subclass value.
     */
    fun putAnnotatedFields(target: Any?, container: JSONObject) {
        var c: Class<*> = target?.javaClass ?: return
        do {
            val fields = c.declaredFields
            for (field in fields) {
                val exportField = field.getAnnotation(ExportField::class.java)
                exportField?.let {
                    val name =
                        if (it.value.isEmpty()) field.name else it.value
                    field.isAccessible = true
                    container.put(name, field.get(target))
                }
            }
            c = c.superclass as Class<*>
        } while (c != Any::class.java)
    }


    /**
     * Every key carries a '$' prefix. If no module config is found, channel and headExtField are
     * put as null.
     */
    fun packCommonHead(moduleId: Long, callBack: (JSONObject) -> Unit) {
        ContextManager.instance.getModuleConfig(moduleId) { moduleConfig: ModuleConfig? ->
            NtpManager.requestNtpTime {
                JSONObject().run {
                    // Inside this block bare members such as packageName and this refer to the
                    // application, not the JSONObject.
                    with(GlobalConfigHelper.application) {
                        put("\$appVersion", PhoneMsgUtil.appVersion())
                        put("\$appPackage", packageName)
                        put("\$moduleId", moduleId.toString())
                        put("\$clientId", PhoneMsgUtil.clientId())
                        put("\$localId", PhoneMsgUtil.localId())
                        put("\$ssoid", PhoneMsgUtil.ssoid())
                        put("\$appUuid", PhoneMsgUtil.appUuid())
                        put("\$access", NetworkUtil.getAccess(this@with))
                        put("\$multiUserId", PhoneMsgUtil.multiUserId())
                        put("\$guid", PhoneMsgUtil.guid())
                        put("\$duid", PhoneMsgUtil.duid())
                        put("\$ouid", PhoneMsgUtil.ouid())
                        put("\$brand", PhoneMsgUtil.brand())
                        put("\$model", PhoneMsgUtil.model())
                        put("\$platform", PhoneMsgUtil.platform())
                        put("\$osVersion", PhoneMsgUtil.osVersion())
                        put("\$romVersion", PhoneMsgUtil.romVersion())
                        put("\$sdkPackageName", "com.heytap.nearx.track")
                        put("\$sdkVersion", 10008)
                        put("\$channel", moduleConfig?.channel)
                        put("\$androidVersion", PhoneMsgUtil.androidVersion())
                        put("\$carrier", PhoneMsgUtil.carrier(this))
                        // The value handed to the NTP callback is used as the post time.
                        put("\$postTime", it)
                        put("\$region", PhoneMsgUtil.region())
                        put("\$appName", PhoneMsgUtil.appName())
                        put("\$headExtField", moduleConfig?.headProperty)
                        // this@run is needed to pass the JSONObject, since plain this here is the
                        // application.
                        callBack(this@run)
                    }
                }
            }
        }
    }


}
