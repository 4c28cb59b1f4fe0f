/*
 * Holds a private concurrent map from String keys to any object.
 */
package app.registry

import java.util.concurrent.ConcurrentHashMap

class ObjectStore {
    private val store = ConcurrentHashMap<String, Any>()

    companion object
}
