/*
 * Creates a service-based KMS client from a fixed public key for each instance, and logs only the
 * key's length, never its content.
 */
package util

import com.lorvirel.crypto.entity.ConfigureEntity
import com.lorvirel.crypto.scheme.ServiceBasedKMS
import com.oplus.aiunit.core.utils.AILog

class KmsUtil {

    private val kms = ServiceBasedKMS(
        ConfigureEntity.newBuilder()
            .setPublicKey(PUBLIC_KEY)
            .build()
    )

    companion object {
        private const val PUBLIC_KEY =
            "MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEBwChHI66fqUqrWfc49nR/naw+S2kz/zEbh29VAaS09Sw8yjag39NMPUU4a8GZFWFhXKBfbnS7mmnK4J+D3G4ug=="
        private const val TAG = "KMSUtil"
    }

    init {
        AILog.a(TAG, "key size: ${PUBLIC_KEY.length}")
    }

}
