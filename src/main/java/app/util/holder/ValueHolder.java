/*
 * Declares access to a typed held value, a count, a reset and the value's class.
 */
package app.util.holder;

public interface ValueHolder<Z> {
    Z get();

    int getCount();

    void reset();

    Class<Z> getValueType();
}
