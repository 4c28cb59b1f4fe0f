/*
 * Supplies AiClient instances to the Api framework, passing on only the context and looper; the
 * client settings and options it receives are not used.
 */
package app.ai

import android.content.Context
import android.os.Looper
import com.oplus.ocs.base.common.api.Api
import com.oplus.ocs.base.internal.ClientSettings

/**
 * AI客户端构建类
 */
class AiClientBuilder : Api.AbstractClientBuilder<Api.Client?, Api.ApiOptions.NoOptions?>() {
    override fun buildClient(
        context: Context,
        looper: Looper,
        clientSettings: ClientSettings,
        noOptions: Api.ApiOptions.NoOptions?
    ): Api.Client {
        return AiClient(context, looper)
    }
}
