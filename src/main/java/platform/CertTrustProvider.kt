package platform

import okhttp3.internal.tls.CertificateChainCleaner
import security.cert.CertificateCleaner
import java.security.cert.Certificate
import javax.net.ssl.X509TrustManager

/**
 * Gives the certificate-chain cleaner for a trust manager: the chain from the server's certificate
 * up to a trusted root, as OkHttp's [CertificateChainCleaner] builds it.
 */
class CertTrustProvider private constructor() {

    fun cleanerFor(trustManager: X509TrustManager): CertificateCleaner {
        val cleaner = CertificateChainCleaner.get(trustManager)
        return object : CertificateCleaner() {
            override fun cleanChain(chain: List<Certificate>, hostname: String): List<Certificate> =
                cleaner.clean(chain, hostname)
        }
    }

    companion object {
        private val DEFAULT = CertTrustProvider()

        fun defaultProvider(): CertTrustProvider = DEFAULT
    }
}
