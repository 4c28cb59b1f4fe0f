package net.ralmero.platform

import javax.net.ssl.SSLSocket
import okhttp3.Protocol

/**
 * 延迟创建 delegate 的 SocketAdapter，首次需要时才通过工厂创建
 */
class LazySocketAdapter(
    /**
     * 匹配和创建 delegate 的工厂类
     */
    private val socketAdapterFactory: SocketAdapterFactory
) : SocketAdapter {

    /**
     * 初始化后的 delegate
     */
    private var delegate: SocketAdapter? = null

    /**
     * 初始化 delegate
     */
    @Synchronized
    private fun initDelegate(socket: SSLSocket): SocketAdapter? {
        // The factory is consulted only while no delegate exists. Once created, that one delegate
        // serves every later socket. A socket the factory rejects before then leaves it null, so
        // the protocol calls below do nothing.
        if (delegate == null && socketAdapterFactory.matches(socket)) {
            delegate = socketAdapterFactory.create(socket)
        }
        return delegate
    }

    /**
     * 判断该 Socket 是否被该 SocketAdapter 支持，通过工厂判断
     */
    override fun isSupported(sslSocket: SSLSocket): Boolean {
        return socketAdapterFactory.matches(sslSocket)
    }

    /**
     * 是否支持 ALPN，这里始终返回 true
     */
    override fun isAlpnSupported(): Boolean {
        // This is reported without consulting the factory or the delegate.
        return true
    }

    /**
     * 获取选中的协议（如 h2、http/1.1），通过 delegate 获取
     */
    override fun getSelectedProtocol(sslSocket: SSLSocket): String? {
        return initDelegate(sslSocket)?.getSelectedProtocol(sslSocket)
    }

    /**
     * 配置支持的协议，通过 delegate 配置
     */
    override fun configureProtocols(
        sslSocket: SSLSocket,
        protocol: String?,
        protocols: List<Protocol>
    ) {
        initDelegate(sslSocket)?.configureProtocols(sslSocket, protocol, protocols)
    }

    /**
     * 用于支持创建和匹配 delegate 类的拓展工厂
     */
    interface SocketAdapterFactory {
        /**
         * 判断该 SSL 套接字是否匹配
         * @param sslSocket 需要匹配的 SSL 套接字
         */
        fun matches(sslSocket: SSLSocket): Boolean

        /**
         * 创建即将使用的 delegate SocketAdapter
         * @param sslSocket 需要创建的对应 SSL 套接字
         */
        fun create(sslSocket: SSLSocket): SocketAdapter
    }
}
