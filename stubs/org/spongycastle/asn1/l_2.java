// Stand-in for spongycastle's ASN.1 primitive under the short name the code uses (spongycastle under these names
// isn't served): holds a BouncyCastle ASN1Primitive, which does the encoding; equal when the primitives are.
package org.spongycastle.asn1;

import org.bouncycastle.asn1.ASN1Primitive;

import java.io.IOException;

public class l_2 {
    private final ASN1Primitive primitive;

    public l_2(ASN1Primitive primitive) {
        this.primitive = primitive;
    }

    byte[] encoded(String encoding) throws IOException {
        return primitive.getEncoded(encoding);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof l_2 && primitive.equals(((l_2) o).primitive);
    }

    @Override
    public int hashCode() {
        return primitive.hashCode();
    }
}
