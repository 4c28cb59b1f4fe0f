package net.ralmero.platform

import javax.net.ssl.SSLSocket
import okhttp3.Protocol

/**
 * Sets up the protocol negotiation (ALPN) of a TLS socket and reads its outcome.
 */
interface SocketAdapter {
    fun isSupported(sslSocket: SSLSocket): Boolean

    fun isAlpnSupported(): Boolean

    fun getSelectedProtocol(sslSocket: SSLSocket): String?

    fun configureProtocols(sslSocket: SSLSocket, protocol: String?, protocols: List<Protocol>)
}
