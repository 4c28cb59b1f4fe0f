package app.supertext

/**
 * Touch callback that a host may give the super text view. The view gives none yet
 * (SuperTextView returns null), so it declares no events.
 */
interface SuperTextTouchEventCallback
