// Part of the OCR detector stand-in (the on-device OCR model is not on this machine): it hands
// the recognition to Debian's tesseract command and returns the text lines with their boxes in
// the OCR SDK's JSON form, {"angle":0,"items":[{"text":..,"rect":[{"x","y"} x4],"item_id":n}]},
// with each line's character boxes ("char_boxes_rect") and its end-of-line flag.
package ocr.detector

import android.graphics.Bitmap
import org.json.JSONArray
import org.json.JSONObject
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit

object TesseractOcr {
    private const val COMMAND = "tesseract"

    private val installed: Boolean by lazy {
        try {
            val process = ProcessBuilder(COMMAND, "--version").redirectErrorStream(true).start()
            process.inputStream.readBytes()
            process.waitFor(20, TimeUnit.SECONDS) && process.exitValue() == 0
        } catch (e: Exception) {
            false
        }
    }

    @JvmStatic
    fun isInstalled(): Boolean = installed

    /** Recognises the bitmap's text; null when tesseract can't run. */
    @JvmStatic
    fun recognize(bitmap: Bitmap, language: String? = null): String? {
        val image = File.createTempFile("ocr", ".ppm")
        try {
            writePpm(bitmap, image)
            val command = arrayListOf(COMMAND, image.absolutePath, "stdout", "--psm", "3")
            command += listOf("-l", language?.takeIf { it.matches(Regex("[a-z_+]+")) } ?: "eng")
            command += "tsv"
            val process = ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start()
            val tsv = process.inputStream.bufferedReader().readText()
            if (!process.waitFor(60, TimeUnit.SECONDS) || process.exitValue() != 0) return null
            return toJson(tsv)
        } catch (e: Exception) {
            return null
        } finally {
            image.delete()
        }
    }

    private fun writePpm(bitmap: Bitmap, file: File) {
        val w = bitmap.width
        val h = bitmap.height
        val pixels = IntArray(w * h)
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h)
        BufferedOutputStream(FileOutputStream(file)).use { out ->
            out.write("P6\n$w $h\n255\n".toByteArray())
            for (p in pixels) {
                // Transparent pixels count as white paper.
                val a = p ushr 24 and 0xff
                val r = (p shr 16 and 0xff) * a / 255 + 255 - a
                val g = (p shr 8 and 0xff) * a / 255 + 255 - a
                val b = (p and 0xff) * a / 255 + 255 - a
                out.write(r)
                out.write(g)
                out.write(b)
            }
        }
    }

    /** Joins tesseract's words into lines (level 5 rows grouped by block, paragraph and line). */
    private fun toJson(tsv: String): String {
        data class Line(var left: Int, var top: Int, var right: Int, var bottom: Int, val words: MutableList<String>, val paragraph: String) {
            val wordBoxes = ArrayList<IntArray>()
        }
        val lines = LinkedHashMap<String, Line>()
        val paragraphs = LinkedHashMap<String, IntArray>()
        for (row in tsv.lineSequence().drop(1)) {
            val cols = row.split('\t')
            if (cols.size < 12 || cols[0] != "5") continue
            val text = cols[11].trim()
            if (text.isEmpty()) continue
            val left = cols[6].toInt()
            val top = cols[7].toInt()
            val right = left + cols[8].toInt()
            val bottom = top + cols[9].toInt()
            val key = "${cols[2]}.${cols[3]}.${cols[4]}"
            val paragraph = "${cols[2]}.${cols[3]}"
            val line = lines.getOrPut(key) { Line(left, top, right, bottom, ArrayList(), paragraph) }
            val box = paragraphs.getOrPut(paragraph) { intArrayOf(left, top, right, bottom) }
            box[0] = minOf(box[0], left)
            box[1] = minOf(box[1], top)
            box[2] = maxOf(box[2], right)
            box[3] = maxOf(box[3], bottom)
            line.left = minOf(line.left, left)
            line.top = minOf(line.top, top)
            line.right = maxOf(line.right, right)
            line.bottom = maxOf(line.bottom, bottom)
            line.words += text
            line.wordBoxes += intArrayOf(left, right)
        }
        val items = JSONArray()
        val paragraphNumbers = paragraphs.keys.toList()
        lines.values.forEachIndexed { index, line ->
            val corners = corners(line.left, line.top, line.right, line.bottom)
            val box = paragraphs.getValue(line.paragraph)
            items.put(
                JSONObject().put("text", line.words.joinToString(" ")).put("angle", 0)
                    .put("rect", corners).put("polygon", corners).put("item_id", index)
                    .put("paragraph_no", paragraphNumbers.indexOf(line.paragraph))
                    .put("paragraph_polygon", corners(box[0], box[1], box[2], box[3]))
                    .put("char_boxes_rect", charBoxes(line.words, line.wordBoxes, line.top, line.bottom))
                    .put("is_end_of_line", 1)
            )
        }
        return JSONObject().put("angle", 0).put("items", items).toString()
    }

    /**
     * One box per character of the line's text (words joined by single spaces): each word's width
     * is shared evenly by its letters, and a space spans the gap to the next word. Tesseract's TSV
     * gives word boxes only.
     */
    private fun charBoxes(words: List<String>, wordBoxes: List<IntArray>, top: Int, bottom: Int): JSONArray {
        val array = JSONArray()
        words.forEachIndexed { i, word ->
            val (left, right) = wordBoxes[i].let { it[0] to it[1] }
            val step = (right - left).toDouble() / word.length
            for (c in word.indices) {
                array.put(corners(left + step * c, top.toDouble(), left + step * (c + 1), bottom.toDouble()))
            }
            if (i < words.lastIndex) {
                array.put(corners(right.toDouble(), top.toDouble(), wordBoxes[i + 1][0].toDouble(), bottom.toDouble()))
            }
        }
        return array
    }

    private fun corners(left: Double, top: Double, right: Double, bottom: Double): JSONArray {
        val array = JSONArray()
        for ((x, y) in listOf(left to top, right to top, right to bottom, left to bottom)) {
            array.put(JSONObject().put("x", x).put("y", y))
        }
        return array
    }

    /** The four corners of a box, clockwise from its top left. */
    private fun corners(left: Int, top: Int, right: Int, bottom: Int): JSONArray {
        val array = JSONArray()
        for ((x, y) in listOf(left to top, right to top, right to bottom, left to bottom)) {
            array.put(JSONObject().put("x", x.toDouble()).put("y", y.toDouble()))
        }
        return array
    }
}
