// Stand-in for the OS extension com.oplus.osense.task.BgRunningCallback, the system's callback for a
// task that keeps running in the background; no such service exists here, and its one subclass in
// the tree overrides nothing, so it has no members.
package com.oplus.osense.task

open class BgRunningCallback
