// Stand-in for the on-device image deblur service client. That service isn't on this machine:
// every request is answered as the service answers a failure ("processState": "failed"), so the
// editor keeps the page as it was.
package imageclear

import image.enhance.DeblurImageData
import image.enhance.DebluringResult

class ImageDeblurClient {
    fun process(data: DeblurImageData): DebluringResult? =
        DebluringResult.fromJson(-1, """{"code":-1,"msg":"no deblur service for ${data.uri}","processState":"failed"}""")
}
