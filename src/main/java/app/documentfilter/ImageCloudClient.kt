/*
 * Sends a bitmap together with a uri to an ImageCloud detector through the ActionRunner base. It
 * collects the JSON result text and an optional result bitmap into an ImageCloudResult.
 */
package app.documentfilter

import android.content.Context
import android.graphics.Bitmap
import app.document.filter.ImageCloudResult
import com.oplus.aiunit.core.ParamPackage
import com.oplus.aiunit.core.base.BitmapInputSlot
import com.oplus.aiunit.core.base.OutputSlot
import com.oplus.aiunit.core.data.IBitmap
import com.oplus.aiunit.core.utils.AILog
import image.ImageCloud
import org.json.JSONObject
import aiclient.ActionRunner

class ImageCloudClient(context: Context) : ActionRunner<BitmapInputSlot, OutputSlot>(context, ImageCloud(context), "ImageCloudClient")
{

    fun processImageWithUri(orgImg: Bitmap, uri: String): ImageCloudResult?
    {
        return runAction(object : ActionRunner.Callback2<ImageCloudResult?> {
            public override fun run(): ImageCloudResult? {
                val inputSlot: BitmapInputSlot = detector.createInputSlot() as BitmapInputSlot
                val outputSlot: OutputSlot = detector.createOutputSlot()
                inputSlot.setValue(orgImg, false)
                val jsonObject = JSONObject()
                jsonObject.put("uri", uri)
                // The uri is sent as a one-key JSON object, for example {"uri":"..."}.
                inputSlot.setJsonSource(jsonObject.toString())
                // The return value of process is not used, and the results are read from
                // outputSlot once the call has finished.
                detector.process(inputSlot, outputSlot)
                val resultJson: String? = outputSlot.jsonResult
                val paramPackage: ParamPackage? = outputSlot.getFramePackage().getParamPackage()
                // Either the param package or its "result" entry may be absent. In both cases
                // bitmap stays null, and an ImageCloudResult is still built with whatever JSON
                // came back.
                val iBitmap = if (paramPackage != null) paramPackage.getParamCallback("result") as IBitmap? else null
                val bitmap: Bitmap? = if (iBitmap != null) iBitmap.getBitmap() else null
                AILog.a(TAG,
                    "getAlgorithmBitmapWithResult, bitmap = " + bitmap + ",resultJson = " + resultJson
                )
                return ImageCloudResult(resultJson, bitmap)
            }
        })
    }

    companion object
}
