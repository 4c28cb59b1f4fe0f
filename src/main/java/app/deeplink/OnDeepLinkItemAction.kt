package app.deeplink

/**
 * The popup's click listener hands the chosen item to the link feature's action.
 */
typealias OnDeepLinkItemAction = supertext.link.LinkActionListener
