/*
 * Shrinks a bitmap so its longer side fits within maxSide, keeps the aspect ratio, and returns the
 * scale it used with the result. A bitmap already within the limit comes back as the same instance
 * with scale 1f, so the result may be the input object. Any exception is logged and becomes the
 * pair (0f, null).
 */
package bitmap

import android.graphics.Bitmap
import com.oplus.scanner.common.utils.AppLog
import kotlin.math.max

/** Bitmap压缩工具类，提供Bitmap缩放压缩功能 */
object BitmapCompressor {
    
    /**
     * 压缩Bitmap到指定的最大边长
     * @param originalBitmap 原始Bitmap
     * @param maxSide 最大边长（像素单位）
     * @return 返回压缩比例和压缩后的Bitmap对，如果压缩失败则返回0f和null
     * 
     * 压缩原理：
     * - 如果原始图片的最大边长已经小于等于maxSide，直接返回原图
     * - 否则按照最大边长为基准进行等比例缩放
     * - 确保压缩后的图片不会超过maxSide的限制
     */
    @JvmStatic
    fun compressBitmap(originalBitmap: Bitmap, maxSide: Int): Pair<Float, Bitmap?> {
        return runCatching {
            // 获取原始图片的宽高
            val originalW = originalBitmap.width
            val originalH = originalBitmap.height
            var scale: Float = 1f
            
            // 找出宽高中的较大值
            val maxWH = max(originalW, originalH)
            val scalarBitmap = if (maxWH > maxSide){
                // 计算缩放比例，确保以最大边为基准进行缩放
                scale = maxSide.toFloat() / maxWH
                val weight = (originalW * scale).toInt()
                val height = (originalH * scale).toInt()
                AppLog.logDebug("BitmapCompress","compressBitmap  weight: $weight " + "  height: $height")
                Bitmap.createScaledBitmap(originalBitmap, weight, height, true)
            } else {
                // 原图尺寸已经小于等于限制，不需要压缩
                AppLog.logDebug("BitmapCompress","compressBitmap original weight: $originalW " + "  height: $originalH")
                originalBitmap
            }
            
            Pair(scale, scalarBitmap)
        }.onFailure {
            AppLog.logErrorWithCause("BitmapCompress","compressBitmap, error", it)
        }.getOrDefault(Pair(0f, null))
    }
}
