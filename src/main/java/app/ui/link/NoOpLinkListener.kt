/*
 * Gives callers that need a LinkResolver one that ignores every link.
 */
package app.ui.link

import android.view.View

/**
 * 空实现，点击链接时不做任何处理。
 */
class NoOpLinkListener : LinkResolver {
   override fun resolve(view: View, link: String) {
   }
}
