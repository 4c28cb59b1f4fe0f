/*
 * Declares cleanChain, which maps a certificate chain and a hostname to a chain, plus a factory
 * that gets a cleaner for a trust manager from CertTrustProvider's default provider.
 */
package security.cert

import platform.CertTrustProvider
import java.security.cert.Certificate
import javax.net.ssl.X509TrustManager

abstract class CertificateCleaner {
    abstract fun cleanChain(chain: List<Certificate>, hostname: String): List<Certificate>

    companion object CertCleanerFactory {
        fun createCleaner(trustManager: X509TrustManager): CertificateCleaner {
            return CertTrustProvider.defaultProvider().cleanerFor(trustManager)
        }
    }
}
