/*
 * Indexes CA certificates by subject name, then finds a certificate's issuer by looking up its
 * issuer name and returning the first candidate whose public key verifies the certificate's
 * signature.
 */
package security.cert

import java.security.cert.X509Certificate
import javax.security.auth.x500.X500Principal

class IssuerCertLookup(vararg caCerts: X509Certificate) : CertLookup {

    /**
     * Certificates with the same subject share one insertion-ordered set, so candidates are tried
     * in the order they were passed, and equal certificates are kept only once.
     */
    private val certsByIssuer: Map<X500Principal, Set<X509Certificate>> = mutableMapOf<X500Principal, MutableSet<X509Certificate>>()
        .also { certsByIssuer ->
            caCerts.forEach { cert ->
                certsByIssuer.getOrPut(cert.subjectX500Principal) { linkedSetOf() }
                    .add(cert)
            }
        }

    override fun findIssuer(cert: X509Certificate): X509Certificate? {
        val issuerDN = cert.issuerX500Principal

        val certs = certsByIssuer[issuerDN] ?: return null
        var issuer: X509Certificate? = null
        for (candidate in certs) {
            try {
                cert.verify(candidate.publicKey)
                issuer = candidate
                break
            } catch (ex: Exception) {
            }
        }
        return issuer
    }

    override fun equals(other: Any?): Boolean {
        return other === this ||
                (other is IssuerCertLookup && other.certsByIssuer == certsByIssuer)
    }

    override fun hashCode(): Int {
        return certsByIssuer.hashCode()
    }
}
