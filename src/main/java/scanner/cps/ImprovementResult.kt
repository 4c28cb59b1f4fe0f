package scanner.cps

import io.reactivex.rxjava3.core.Observable
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.POST

/** The mall server's API (base address in ImprovementPlanClient): similar products of a picture. */
interface ImprovementResult {
    @POST("similarProducts")
    fun fetch(@Body body: MallCpsBody): Observable<ResponseBody>
}
