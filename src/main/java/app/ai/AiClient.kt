/*
 * Names a BaseClient over IBinder as AI_CLIENT; AiClientBuilder creates it from a context and
 * looper.
 */
package app.ai

import android.content.Context
import android.os.IBinder
import android.os.Looper
import com.oplus.ocs.base.common.api.BaseClient

class AiClient(context: Context, looper: Looper) : BaseClient<IBinder>(
    context, looper
) {
    override fun getClientName(): String {
        return "AI_CLIENT"
    }
}
