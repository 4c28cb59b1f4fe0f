/*
 * Sends a bitmap to an on-device detector for either a grayscale conversion or an ink-saving
 * transform, and wraps the outcome in response objects. Both public entry points build a request
 * with a type string and pass it to runTorviDexRequest. That method runs inside runAction with a
 * new pair of input and output slots from the detector. The run path writes the parameters and the
 * bitmap into the input slot, reserves an output frame, calls the detector, parses the output JSON
 * and, on code 0, reads the result bitmap back. Each failure step returns early with an error code
 * and message instead of throwing.
 */
package ink.saver.client

import aiclient.ActionRunner
import android.content.Context
import android.graphics.Bitmap
import app.ai.base.AiBaseService
import app.ai.base.RensaLiaSession
import com.oplus.aiunit.aikit.base.aisdk.common.BaseClient
import com.oplus.aiunit.core.FrameUnit
import com.oplus.aiunit.core.protocol.common.ErrorCode
import com.oplus.aiunit.core.utils.AILog
import com.oplus.aiunit.torvidex.data.BaseRspData
import com.oplus.aiunit.torvidex.data.GrayRspData
import com.oplus.aiunit.torvidex.data.TorviDexRspData
import com.oplus.rensalia.torvidex.request.TorviDexRequest
import zennelin.ZenneLinInput
import zennelin.ZenneLinOutput
import imageinput.GrayInputData
import imageinput.TorviDexInputData
import torvidex.TorviDexDetector
import org.json.JSONObject

class TorviDexClient :
    BaseClient<ZenneLinInput, ZenneLinOutput, TorviDexDetector> {

    /**
     * Uses a default detector, built with the type "ink_saver", when the caller does not supply
     * one.
     */
    constructor(context: Context, appTag: String) : this(
        context,
        appTag,
        TorviDexDetector(context, appTag, "ink_saver")
    )

    constructor(context: Context, appTag: String, detector: TorviDexDetector)  : super(
        context,
        appTag,
        detector,
        "TorviDexClient"
    )

    fun createGray(inputData: GrayInputData): GrayRspData {
        AILog.a("TorviDexClient", "torvidex createGray start")
        val request = TorviDexRequest(inputData.bitmap, "gray")
        // GrayRspData and TorviDexRspData both wrap the same BaseRspData produced by
        // runTorviDexRequest; only the request type differs.
        return GrayRspData(runTorviDexRequest(request))
    }

    fun createTorviDex(inputData: TorviDexInputData): TorviDexRspData {
        AILog.a("TorviDexClient", "torvidex createTorviDex start")
        val request = TorviDexRequest(inputData.bitmap, "ink_saver")
        return TorviDexRspData(runTorviDexRequest(request))
    }

    private fun runTorviDexRequest(request: TorviDexRequest): BaseRspData {
        return runAction(object : ActionRunner.Callback2<BaseRspData> {
            // Both slots are created when this callback object is built, so each request gets its
            // own pair. The casts throw ClassCastException if the detector returns other slot
            // types.
            private val inputSlot: AiBaseService = this@TorviDexClient.detector.createInputSlot() as AiBaseService
            private val outputSlot: RensaLiaSession = this@TorviDexClient.detector.createOutputSlot() as RensaLiaSession


            // Called by runAction instead of run. It turns the ErrorCode into its ordinal, so
            // callers get a numeric code in the same field the JSON path fills.
            override fun failure(code: ErrorCode, msg: String): BaseRspData {
                AILog.c("TorviDexClient", "torvidex runAction failure code:" + code + ", msg: " + msg)
                val data = BaseRspData()
                data.code = code.ordinal
                data.errorMsg = "torvidex runAction failure code:" + code + ", msg: " + msg
                return data
            }

            @Suppress("DEPRECATION")
            override fun run(): BaseRspData {
                val data = BaseRspData()

                AILog.g("TorviDexClient", "handleRequestProcess runAction start 2.0.4")

                inputSlot.setParamString("type", request.type)

                // Maps the type to a method name: "ink_saver" gives "method_ink_saver",
                // "test_blur" passes through unchanged, and "gray" or any other type gives
                // "method_gray".
                val method: String = if (request.type == "ink_saver") {
                    "method_ink_saver"
                } else if (request.type.startsWith("test_")) {
                    request.type
                } else {
                    "method_gray"
                }
                inputSlot.setParamString("custom::method_name", method)

                // A nonzero ret means the bitmap could not be placed in the input frame. This and
                // every other buffer failure in run reports kErrorNoBufferSpace.
                val ret = inputSlot.setTargetBitmap(request.bitmap, false)
                AILog.g(
                    "TorviDexClient", "torvidex add share memory, ret: " + ret + ". type = "
                            + request.type + " method = " + method
                )
                if (ret != 0) {
                    AILog.c("TorviDexClient", "torvidex add share memory setTargetBitmap failed, ret: " + ret)
                    data.code = ErrorCode.kErrorNoBufferSpace.ordinal
                    data.errorMsg =
                        "setTargetBitmap failed ret: " + ret + ". maybe no share memory"
                    return data
                }

                val frameUnit: FrameUnit? = inputSlot.getFrameUnit(0)
                if (frameUnit != null) {
                    // The output frame is requested with the same byte size as input frame 0, so
                    // the detector's result must fit in that size.
                    val oFrameUnit: FrameUnit? =
                        this@TorviDexClient.detector.applyFrameUnit(frameUnit.frameSize)
                    if (oFrameUnit == null) {
                        AILog.c("TorviDexClient", "torvidex applyFrameUnit fail. oFrameUnit is null")
                        data.code = ErrorCode.kErrorNoBufferSpace.ordinal
                        data.errorMsg = "detector.applyFrameUnit fail"
                        return data
                    }
                    // The flag and tag are set on the output frame before it is added to the
                    // output slot.
                    oFrameUnit.setFlag(1)
                    oFrameUnit.setTag("infer_result")

                    val addRet: Int = outputSlot.addFrameUnit(oFrameUnit)
                    AILog.g(
                        "TorviDexClient", "torvidex applyFrameUnit: output size="
                                + frameUnit.frameSize + ". addFrameUnit ret: "
                                + addRet
                    )
                    if (addRet != 0) {
                        AILog.c("TorviDexClient", "torvidex addFrameUnit failed, ret: " + addRet)
                        data.code = ErrorCode.kErrorNoBufferSpace.ordinal
                        data.errorMsg =
                            "addFrameUnit failed ret: " + addRet + ". maybe no share memory"
                        return data
                    }
                } else {
                    AILog.c("TorviDexClient", "torvidex getFrameUnit(0) failed. no share memory")
                    data.code = ErrorCode.kErrorNoBufferSpace.ordinal
                    data.errorMsg = "getFrameUnit(0) failed. no share memory"
                    return data
                }


                // resultCode is only logged. Success is decided by the code inside the output
                // JSON, which parseJsonResult extracts.
                val resultCode = this@TorviDexClient.detector.process(inputSlot, outputSlot)
                val result = outputSlot.jsonResult
                AILog.g(
                    "TorviDexClient",
                    "torvidex runAction process: " + method + ", resultCode = "
                            + resultCode + " result json: " + result
                )

                val rspData = parseJsonResult(outputSlot.jsonResult)
                // The bitmap is read back only when the JSON code is 0. On any other code,
                // rspData.bitmap keeps BaseRspData's default.
                if (rspData.code == 0) {
                    rspData.bitmap = getBitmapFromShareMemory(outputSlot)
                }
                AILog.g("TorviDexClient", "torvidex handleRequestProcess end, OAA respond code: " + rspData.code)
                return rspData
            }
        })
    }


    /**
     * Cases: a null or empty string gives the kErrorOaaNotFound ordinal. A JSON object without
     * "code" gives 0 through optInt, which run treats as success. Malformed text throws inside
     * JSONObject and is caught, giving code 800001 with the raw text in errorMsg.
     */
    private fun parseJsonResult(jsonStr: String?): BaseRspData {
        val data = BaseRspData()
        try {
            AILog.a("TorviDexClient", "parseJsonResult json: $jsonStr")
            val errMsg: String?
            if (jsonStr == null || jsonStr.isEmpty()) {
                data.code = ErrorCode.kErrorOaaNotFound.ordinal
                errMsg = "Json result is null, maybe oaa did not find"
            } else {
                val jsonObject = JSONObject(jsonStr)
                val code = jsonObject.optInt("code")
                errMsg = jsonObject.optString("errorMsg")
                data.code = code
            }
            data.errorMsg = errMsg
            return data
        } catch (e: Exception) {
            data.code = 800001
            data.errorMsg = "Parse Json Fail. json is $jsonStr"
            AILog.c("TorviDexClient", "failure code:" + data.code + ", parse Json Fail!, json is " + jsonStr)
            return data
        }
    }

    companion object


    /**
     * Reads format, width, height and channel from the output package's parameters and sets them
     * on output frame unit 0 before createBitmap. This way the bitmap takes the dimensions the
     * detector reports. It returns null when the parameter package is null or frame unit 0 is
     * missing.
     */
    private fun getBitmapFromShareMemory(output: RensaLiaSession): Bitmap? {

        val paramPackage =  output.getFramePackage().getParamPackage()
        if (paramPackage == null) {
            AILog.c(
                "TorviDexClient",
                "torvidex getBitmapFromShareMemory framePackage is null"
            )
            return null
        }

        val paramGetFormat = paramPackage.getParamInt("format")
        val paramGetWidth = paramPackage.getParamInt("width")
        val paramGetHeight = paramPackage.getParamInt("height")
        val paramGetChannel = paramPackage.getParamInt("channel")
        AILog.a(
            "TorviDexClient", "torvidex getBitmapFromShareMemory format=$paramGetFormat"
                    + ", width=" + paramGetWidth
                    + ", height=" + paramGetHeight
                    + ", channel=" + paramGetChannel
                    + ", paramPackage=" + paramPackage
        )

     // Frame unit 0 is the unit that run added to this output slot with addFrameUnit.
     var frameUnit =   output.getFrameUnit(0)
         frameUnit?.apply {
            width = paramGetWidth
            height = paramGetHeight
            imageFormat = paramGetFormat
            channel = paramGetChannel
        }

        var bitmap: Bitmap? = null
         // If frameUnit is null, the safe call leaves bitmap null, and the log below prints null
         // for width and height.
         bitmap = frameUnit?.createBitmap()


        AILog.g(
            "TorviDexClient",
            "torvidex createBitmap " + bitmap
                    + ",  width=" + bitmap?.width
                    + ", height=" + bitmap?.height + ", "
        )

        return bitmap
    }
}
