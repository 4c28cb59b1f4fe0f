/*
 * Builds a ViewModel by calling its no-argument constructor through reflection. A missing
 * constructor, an abstract class or an inaccessible constructor ends in a RuntimeException that
 * names the class.
 */
package app.lifecycle

import androidx.lifecycle.ViewModel

object ViewModelCreator {
    @Suppress("UNCHECKED_CAST")
    fun <T : ViewModel> create(modelClass: Class<T>): T {
        try {
            return modelClass.getDeclaredConstructor().newInstance() as T
        } catch (e: NoSuchMethodException) {
            throw RuntimeException("Cannot create an instance of $modelClass", e)
        } catch (e: InstantiationException) {
            throw RuntimeException("Cannot create an instance of $modelClass", e)
        } catch (e: IllegalAccessException) {
            throw RuntimeException("Cannot create an instance of $modelClass", e)
        }
    }
}
