/*
 * Reuses app.link.PhoneLinkFeature unchanged, passing both constructor arguments straight through.
 */
package app.textlink

import app.selection.ItemManager
import supertext.link.OnDeepLinkItemClickListener

class GenericLinkFeature(onDeepLinkItemClickListener: OnDeepLinkItemClickListener, linkListener: ItemManager?) : app.link.PhoneLinkFeature(onDeepLinkItemClickListener, linkListener)
