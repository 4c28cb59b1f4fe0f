// Stand-in for the on-device image de-reflection service client. That service isn't on this
// machine: every request is answered as the service answers a failure ("processState":
// "failed"), so the editor keeps the page as it was.
package imageclear

import image.enhance.DeReflectionImageData
import image.enhance.DeReflectionResult

class ImageDeReflectionClient {
    fun process(data: DeReflectionImageData): DeReflectionResult? =
        DeReflectionResult.fromJson(-1, """{"code":-1,"msg":"no de-reflection service for ${data.uri}","processState":"failed"}""")
}
