/*
 * Marks objects that can be returned to a starting state by calling reset.
 */
package reflect.util;

public interface Resettable {
    void reset();
}
