package selection

/**
 * Callback a host sets on the super text view for text selection; the view keeps no call to it.
 */
interface TextSelectionCallback
