/*
 * Adapts a SparseArray to Kotlin-style iterators that walk positions 0 to size()-1, yielding keys
 * through keyAt or values through valueAt. Each call returns a new iterator starting at position
 * 0, and hasNext rereads size() every time, so it follows the array's current size.
 */
package app.util.check;

import android.util.SparseArray;

import java.util.Iterator;

import kotlin.collections.IntIterator;

import kotlin.jvm.internal.markers.KMappedMarker;

public final class SparseArrays {
    public static final <T> IntIterator keyIterator(final SparseArray<T> sparseArray) {
        return new IntIterator() {
            private int index;

            @Override
            public int nextInt() {
                int i = this.index;
                this.index = i + 1;
                // Keys come out in position order: for a SparseArray holding keys 3 and 7, nextInt
                // returns 3, then 7, and hasNext then reports false.
                return sparseArray.keyAt(i);
            }

            @Override
            public boolean hasNext() {
                return this.index < sparseArray.size();
            }
        };
    }

    public static final <T> Iterator<T> valueIterator(final SparseArray<T> sparseArray) {
        final class ValueIterator implements Iterator<T>, KMappedMarker {
            private int index;

            @Override
            public boolean hasNext() {
                return this.index < sparseArray.size();
            }

            @Override
            public T next() {
                int i = this.index;
                this.index = i + 1;
                return sparseArray.valueAt(i);
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            }
        }
        return new ValueIterator();
    }
}
