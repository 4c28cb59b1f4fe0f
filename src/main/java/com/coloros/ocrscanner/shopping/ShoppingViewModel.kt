package com.coloros.ocrscanner.shopping

import android.app.Application
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.util.Base64
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import com.alibaba.fastjson.JSON
import com.coloros.ocrscanner.repository.network.shopping.ShoppingResult
import com.coloros.ocrscanner.repository.network.shopping.protocol.ShoppingBean
import com.coloros.ocrscanner.utils.ConnectivityUtils
import com.coloros.ocrscanner.utils.LogUtils
import com.coloros.ocrscanner.widget.BlankPage
import com.coloros.ocrscanner.widget.CropImageView
import com.heytap.addon.util.d_2
import com.oplus.scanner.common.utils.BitmapUtils2
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject
import scanner.cps.ImprovementPlanClient
import java.io.IOException

/**
 * The shopping search of the older shopping screens: the picture (or the part of it that the user
 * cropped) goes to the mall server's shopping search ("shopping" under the mall server's address,
 * the setting that ImprovementPlanClient reads), and its answer becomes a [ShoppingResult], one
 * group per shop. [needLoadingLiveData] turns true while a search runs; a newer search drops the
 * answer of an older one.
 */
class ShoppingViewModel(application: Application, private val state: SavedStateHandle) :
    AndroidViewModel(application), CropImageView.CropChangedListener, BlankPage.OnRefreshListener {

    @JvmField
    val resultLiveData = MutableLiveData<ShoppingResult>()

    @JvmField
    val needLoadingLiveData = MutableLiveData<Boolean>()

    /** The part of the picture that the last search was made on; null for the whole picture. */
    var cropRect: Rect? = null
        private set

    private var bitmap: Bitmap? = null
    private var requestBitmap: Bitmap? = null
    private var call: Call? = null
    private var requestId = 0
    private val client by lazy { ImprovementPlanClient(getApplication(), "") }
    private val http by lazy { OkHttpClient.Builder().addInterceptor(client.getCookieJar()).build() }

    /** The picture of the screen: the one set, else the one whose path the screen was started with. */
    fun getBitmap(): Bitmap? {
        bitmap?.let { return it }
        val path = state.get<String>(EXTRA_IMAGE_PATH) ?: return null
        return BitmapFactory.decodeFile(path)
    }

    /** Sets the screen's picture and searches the products in it. */
    fun setBitmap(bitmap: Bitmap) {
        this.bitmap = bitmap
        synchronized(this) {
            cropRect = null
            requestId++
        }
        queryShopping(bitmap)
    }

    fun queryShopping(bitmap: Bitmap) {
        call?.cancel()
        val id = synchronized(this) { ++requestId }
        requestBitmap = bitmap
        needLoadingLiveData.postValue(true)
        val body = JSONObject()
            .put("image_base64", Base64.encodeToString(BitmapUtils2.toJpegBytes(bitmap), Base64.NO_WRAP))
            .put("img_width", bitmap.width)
            .put("img_height", bitmap.height)
            .toString()
        val request = Request.Builder().url(client.getBaseUrl() + "shopping")
            .post(body.toRequestBody("application/json".toMediaType())).build()
        val width = bitmap.width
        val height = bitmap.height
        call = http.newCall(request).also {
            it.enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    LogUtils.error(TAG, "shopping search failed: " + e.message)
                    deliver(id, null, width, height, ConnectivityUtils.getNetworkErrorCode())
                }

                override fun onResponse(call: Call, response: Response) {
                    val bean = response.use { answer ->
                        if (!answer.isSuccessful) null else try {
                            JSON.parseObject(answer.body?.string(), ShoppingBean::class.java)
                        } catch (e: RuntimeException) {
                            LogUtils.error(TAG, "shopping answer unreadable: " + e.message)
                            null
                        } catch (e: IOException) {
                            LogUtils.error(TAG, "shopping answer unreadable: " + e.message)
                            null
                        }
                    }
                    deliver(id, bean, width, height, d_2.a)
                }
            })
        }
    }

    private fun deliver(id: Int, bean: ShoppingBean?, width: Int, height: Int, code: Int) {
        synchronized(this) {
            if (id != requestId) return
            val result = ShoppingResult(bean, width, height)
            // the code tells the no-result page why nothing came
            result.resultCount = code
            result.needCrop = cropRect == null
            resultLiveData.postValue(result)
            needLoadingLiveData.postValue(false)
        }
    }

    override fun onCropChanged(bitmap: Bitmap?, rect: Rect?) {
        if (bitmap == null || bitmap.isRecycled) return
        synchronized(this) {
            cropRect = rect
            requestId++
        }
        queryShopping(bitmap)
    }

    override fun onRefresh() {
        val picture = requestBitmap ?: getBitmap() ?: return
        if (!picture.isRecycled) queryShopping(picture)
    }

    fun release() {
        call?.cancel()
        call = null
    }

    override fun onCleared() {
        release()
        super.onCleared()
    }

    companion object {
        private const val TAG = "ShoppingViewModel"
        private const val EXTRA_IMAGE_PATH = "extra_scan_image_path"
    }
}
