package assist

/**
 * Listener handed to the super-text host when SuperTextController attaches it to a page; the
 * camera page attaches without one.
 */
interface SuperTextLayoutListener
