package mall

import app.scanner.result.InternetHtmlResult
import io.reactivex.rxjava3.core.Observable

/**
 * Asks the mall server for the product offers of a picture (the cached bitmap at bitmapPath) and
 * emits the offers page; implemented by the mall module's CpsHtmlServiceImpl.
 */
interface MallSearcher {
    fun fetchCpsHtml(
        bitmapPath: String,
        shopParam: Int,
        senseParam: String,
        fromPackageParam: String,
        flag: Boolean
    ): Observable<InternetHtmlResult>
}
