package app.encodable;

import java.util.Vector;

public class EncodableVector
{
    /**
     * Vector synchronizes each single call, but a sequence of calls is not atomic.
     */
    private final Vector elements = new Vector();

    /**
     * Create an empty vector
     */
    public EncodableVector()
    {
    }

    /**
     * Add an encodable
     * @param obj the encodable to append
     */
    public void add(Encodable obj)
    {
        // Null is stored as is, and insertion order is kept.
        elements.addElement(obj);
    }

    /**
     * Access the encodable at position i @return the resulting encodable
     * @param i the index of the encodable's position
     */
    public Encodable get(
            int i)
    {
        // Throws ArrayIndexOutOfBoundsException when i is negative or not below size().
        return (Encodable)elements.elementAt(i);
    }

    /**
     * Return the number of objects in this vector. @return the size of the vector
     */
    public int size()
    {
        return elements.size();
    }
}
