/*
 * Base for encodable objects in which subclasses supply toPrimitive, and encoding, equality and
 * hashing all derive from that form. getEncoded writes through k_2 into a byte buffer.
 * getEncodedWithFormat picks a different writer by format name.
 */
package app.encodable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.spongycastle.asn1.Q_2;
import org.spongycastle.asn1.e0_2;
import org.spongycastle.asn1.k_2;
import org.spongycastle.asn1.l_2;

public abstract class AbstractEncodable
implements Encodable
{
	@Override
	public abstract l_2 toPrimitive();

 	public byte[] getEncoded()
			throws IOException
	{
		ByteArrayOutputStream bOut = new ByteArrayOutputStream();
		k_2 aOut = new k_2(bOut);
		aOut.j(this);
		return (bOut.toByteArray());
	}
     
    
    /**
     * Objects of different classes are equal when their primitive forms are equal, and hashCode
     * hashes that same form so the two stay consistent.
     */
    public boolean equals(
        Object o)
    {
        if (this == o)
        {
            return true;
        }

        if (!(o instanceof Encodable))
        {
            return false;
        }

        Encodable other = (Encodable)o;

        return toPrimitive().equals(other.toPrimitive());
    }

    /**
     * Format matching is exact and case-sensitive, so "der" falls through to getEncoded; a null
     * format throws NullPointerException.
     */
    public byte[] getEncodedWithFormat(String format)
            throws IOException
    {
        if (format.equals("DER"))
        {
            ByteArrayOutputStream bOut = new ByteArrayOutputStream();
            Q_2 aOut = new Q_2(bOut);
            aOut.j(this);
            return (bOut.toByteArray());
        }
        else if (format.equals("DL"))
        {
            ByteArrayOutputStream bOut = new ByteArrayOutputStream();
            e0_2 dOut = new e0_2(bOut);
            dOut.j(this);
            return (bOut.toByteArray());
        }
        else
        {
            return getEncoded();
        }
    }

    public int hashCode()
    {
        return toPrimitive().hashCode();
    }
}
