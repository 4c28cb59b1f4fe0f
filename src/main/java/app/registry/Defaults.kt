/*
 * Empty class with an empty companion object; it holds no state.
 */
package app.registry

class Defaults {
    companion object
}
