package app.supertext

/**
 * Listener that a host may give the live text tracker. The tracker takes no listener yet
 * (SuperTextTrackerController ignores it), so it declares no events.
 */
interface TrackerEvent
