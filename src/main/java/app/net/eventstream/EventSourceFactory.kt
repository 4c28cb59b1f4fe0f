package app.net.eventstream

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.internal.sse.RealEventSource
import okhttp3.sse.EventSource
import okhttp3.sse.EventSourceListener

/**
 * 事件源构建工厂。复用 OkHttp 客户端并将流式请求委托给 RealEventSource。
 */
object EventSourceFactory {

   /**
    * 创建 EventSource 工厂，使用指定的 OkHttp 客户端启动事件源连接。
    */
   @JvmStatic
   fun eventSourceFactory(client: OkHttpClient): EventSource.Factory {
      // Every request gets its own RealEventSource, and all of them share this client.
      return EventSource.Factory { request, listener -> client.createEventSource(request, listener) }
   }

   private fun OkHttpClient.createEventSource(
      request: Request,
      listener: EventSourceListener,
   ): EventSource {
      // 请求未指定 Accept 时默认接收事件流
      val hasAcceptHeader = request.header("Accept") != null
      val filtedRequest = if (hasAcceptHeader.not()) {
         request.newBuilder()
            .addHeader("Accept", "text/event-stream")
            .build()
      } else request
      val stream = RealEventSource(filtedRequest, listener)
      // The connection starts here, so callers receive a stream that is already connecting.
      stream.connect(this)
      return stream
   }
}
