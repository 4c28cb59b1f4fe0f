package security.cert

import java.security.cert.X509Certificate

/**
 * Finds the trusted certificate that issued and signed a certificate, or null.
 */
interface CertLookup {
    fun findIssuer(cert: X509Certificate): X509Certificate?
}
