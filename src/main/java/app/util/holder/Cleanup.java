/*
 * Declares a single release method for objects that free their resources.
 */
package app.util.holder;

public interface Cleanup {
    void release();
}
