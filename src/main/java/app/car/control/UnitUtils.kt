/*
 * Converts a recognised amount and unit into a fixed target unit through the calculator's content
 * provider, or opens the calculator with the same values. queryConversion picks the route by
 * unitIndex: index 0 takes the currency URI with three selection args, and any other index takes
 * the unit URI with four. Both routes get the target code from getUnitCode. queryCalculator reads
 * result, action and code from the cursor extras, and isCalculateSuccess later judges that code.
 * jumpToCalculator sends the same source, value and target as intent extras, under currency keys
 * or unit keys.
 */
package app.car.control

import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri

import com.oplus.supertext.core.data.AiLinkData
import com.oplus.supertext.core.data.CalculateResponse

import com.oplus.supertext.core.utils.SuperTextLog

/**
 * 单位转换工具类
 */
object UnitUtils {

    /**
     * 将获取到的对应的Code
     */
    private fun getUnitCode(srcCode: String?, type: Int): String {
        // The target depends only on the type index, except for temperature; an unknown index,
        // such as 9, yields an empty target code.
        return when (type) {
            //货币
            0 -> "CNY"
            //长度
            1 -> "m"
            //面积
            2 -> "m2"
            //体积
            3 -> "m3"
            //质量
            4 -> "kg"
            //温度
            5 -> {
                // Temperature flips the source: "C" maps to "F", and any other source, null
                // included, maps to "C".
                if ("C" == srcCode) {
                    "F"
                } else {
                    "C"
                }
            }
            //速度
            6 -> "m*s-1"
            //大气压强
            7 -> "hPa"
            //功率
            8 -> "w"
            else -> ""
        }
    }

    @JvmStatic
    fun isCalculateSuccess(calculateResp: CalculateResponse, supportConfirm: Boolean): Boolean {
        // Code "1" counts only when supportConfirm is true; any other code, such as the "-1" from
        // a failed query, gives false.
        return DeepLinkUtils.isCalculatorSupported() && (calculateResp.code == "0" || (calculateResp.code == "1" && supportConfirm))
    }

    @JvmStatic
    fun jumpToCalculator(context: Context, aiLinkData: AiLinkData?, action: String?) {
        // With no data or no action there is nothing to send, so it returns without starting
        // anything.
        if (aiLinkData == null || action == null) return
        try {
            val intent = Intent()
            intent.setPackage("com.coloros.calculator")
            // Index 0 uses the currency extra keys and every other index uses the unit keys; for
            // example, index 1 with source "km" sends destUnit "m".
            if (aiLinkData.unitIndex == 0) {
                intent.putExtra("srcCurrency", aiLinkData.unitSrcCode)
                intent.putExtra("srcCurrencyCount", aiLinkData.unitValue)
                intent.putExtra(
                    "destCurrency",
                    getUnitCode(aiLinkData.unitSrcCode, aiLinkData.unitIndex)
                )
            } else {
                intent.putExtra("srcUnit", aiLinkData.unitSrcCode)
                intent.putExtra("srcUnitCount", aiLinkData.unitValue)
                intent.putExtra("destUnit", getUnitCode(aiLinkData.unitSrcCode, aiLinkData.unitIndex))
            }
            intent.setAction(action)
            // A new task is needed when context is not an Activity, since Android refuses a plain
            // start from such a context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } catch (e: Throwable) {
            // Any failure, including no activity matching the action in that package, is only
            // logged and the caller is not told.
            SuperTextLog.error("UnitUtils", "jumpToCalculator error: $e")
        }
    }

    @JvmStatic
    fun queryConversion(context: Context, aiLinkData: AiLinkData): CalculateResponse {
        // Index 0 is currency; every other index, unknown ones included, goes to the unit query.
        return if (aiLinkData.unitIndex == 0) {
            queryCurrency(context, aiLinkData)
        } else {
            queryUnit(context, aiLinkData)
        }
    }

    /**
     * 通过Content Uri获取计算器转换后的信息
     *
     * @param selectionArgs   参数配置 【原始数据码，目标数据码，（单位类型），数值】
     */
    private fun queryCalculator(
        context: Context,
        selectionArgs: Array<String?>,
        uriStr: String
    ): CalculateResponse {
        // These defaults are what the caller gets back if the try block throws before the values
        // are read.
        var cursor: Cursor? = null
        var result: String? = ""
        var action: String? = ""
        var code: String? = "-1"

        try {
            val uri = Uri.parse(uriStr)
            // The arguments go through selectionArgs with a null selection, so the provider must
            // read them by position; the answer comes from the cursor extras, not from rows.
            cursor = context.contentResolver.query(uri, null, null, selectionArgs, null, null)
            // If the query returns no cursor, all three values become null rather than keeping
            // their defaults, so code is null and isCalculateSuccess is false.
            val bundle = cursor?.extras
            result = bundle?.getString("result")
            action = bundle?.getString("action")
            code = bundle?.getString("code")

            SuperTextLog.info(
                "UnitUtils",
                "UnitLinkFeature onItemAction result=$result, action=$action, code=$code"
            )
            // The cursor is closed on both the normal and the error path.
            cursor?.close()
        } catch (e: Throwable) {
            cursor?.close()
            SuperTextLog.error(
                "UnitUtils",
                "queryCalculator error: " + e.message
            )
            // A failure is reported as code "-1" with empty strings, not as an exception.
            result = ""
            code = "-1"
            action = ""
        }
        return CalculateResponse(result, action, code)
    }

    private fun queryCurrency(context: Context, aiLinkData: AiLinkData): CalculateResponse {
        val srcCode = aiLinkData.unitSrcCode
        val destCode = getUnitCode(srcCode, aiLinkData.unitIndex)
        val srcValue = aiLinkData.unitValue
        SuperTextLog.info(
            "UnitUtils",
            "queryComputeOther code=$srcCode, destCode=$destCode value=" + srcValue
        )
        // Argument order is source, target, value, with no type entry.
        return queryCalculator(
            context,
            arrayOf(srcCode, destCode, srcValue),
            "content://com.android.calculator2.currency/other_app_query_curency"
        )
    }

    private fun queryUnit(context: Context, aiLinkData: AiLinkData): CalculateResponse {
        val srcCode = aiLinkData.unitSrcCode
        val destCode = getUnitCode(srcCode, aiLinkData.unitIndex)
        // The index is sent as text, for example 5 becomes "5", placed third in the argument
        // array.
        val type = aiLinkData.unitIndex.toString()
        val srcValue = aiLinkData.unitValue
        SuperTextLog.info(
            "UnitUtils",
            "queryComputeOther code=$srcCode, destCode=$destCode unitType=$type value=$srcValue"
        )
        return queryCalculator(
            context,
            arrayOf(srcCode, destCode, type, srcValue),
            "content://com.android.calculator2.currency/other_app_query_unit"
        )
    }
}
