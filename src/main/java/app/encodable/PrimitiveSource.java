package app.encodable;

import java.io.IOException;

import org.spongycastle.asn1.l_2;

/**
 * Source of a primitive object.
 */
public interface PrimitiveSource
{
    /**
     * Get the primitive form of this source.
     *
     * @return a l_2.
     */
    l_2 toPrimitiveLazy()
        throws IOException;
}
