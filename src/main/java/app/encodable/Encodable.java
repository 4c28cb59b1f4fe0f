package app.encodable;

import org.spongycastle.asn1.l_2;

/**
 * Anything that can produce a primitive form; AbstractEncodable bases equality and hashing on it.
 */
public interface Encodable
{
    /**
     * Return the primitive form of this object.
     */
    l_2 toPrimitive();
}
