/*
 * Supplies a value on demand, so the logger can skip building messages it will not print.
 */
package util.track;

@FunctionalInterface
public interface MessageSupplier<T> {
    T get();
}
