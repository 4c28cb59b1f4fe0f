/*
 * Builds a request carrying every document image as a Base64 string in "base64imgs", with
 * "isResponseUrl" set to true. The optional status acts as the cancel checker while the images are
 * encoded.
 */
package app.cloud.body

import app.scanner.result.DocumentFileItem
import app.scanner.result.DocumentStatus
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

data class DocumentCloudBody(
    private var values: List<DocumentFileItem>,
    private val status: DocumentStatus? = null
) : CloudBody(values) {
    override val publicKey: String
        get() = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAvjo1DKOAJHaatkgnkbVmrCkDY2kZpM7WI9El13RDDXHVZOGrrWOZcEImSVyNE3oXg7GOliQbtWzDzikEPGMteyCw5kIHXqrrbtQ8V+ClGdD8ptRuF6S9mlgHfBU7FtT6ugj7jqIXA81Mr35aexnk30cj0+5V3abHOY4R/Q3NWCyduH8xn+QsPjL9OX1XhdrE3Dy7we1gYXQxEWqmfoynu85i5ca2onPiB5zD3fiWq06XvsrlbGixBDBTJC41g0wCCAHUBgz7Ceh3XWSji5QvTHkt0L/dsRrwkjvXoIcApYnAapzMmynVM8yMM/aryF8yGqvJTQSD+yStyw3rowiVPwIDAQAB"

    init {
        // Must come before initBody, because buildBody and the signing step both check isCanceled.
        cancelChecker = status
        initBody()
    }

    @Throws(JSONException::class)
    override fun buildBody() {
        val bodyJson = JSONObject().apply {
            val base64Array = JSONArray()
            put("base64imgs", base64Array)
            put("isResponseUrl", true)
            for (item in documentFileItems) {
                // After a cancel the loop keeps running but skips each remaining item, so the
                // array may be partial or empty.
                if (isCanceled) continue
                val requestImageData = buildRequestImageDataFromFile(item, allowResize = false)
                // Items that yield no image data are left out, so the array can be shorter than
                // documentFileItems.
                requestImageData?.let {
                    base64Array.put(it.base64)
                }
            }
        }
        this.body = bodyJson.toString()
    }
}
