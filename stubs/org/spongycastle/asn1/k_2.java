// Stand-in for spongycastle's ASN.1 output stream under the short name the code uses: writes an encodable's
// primitive form in BER (BouncyCastle encodes it).
package org.spongycastle.asn1;

import org.bouncycastle.asn1.ASN1Encoding;

import java.io.IOException;
import java.io.OutputStream;

import app.encodable.Encodable;

public class k_2 {
    private final OutputStream out;
    private final String encoding;

    public k_2(OutputStream out) {
        this(out, ASN1Encoding.BER);
    }

    k_2(OutputStream out, String encoding) {
        this.out = out;
        this.encoding = encoding;
    }

    /** Writes [obj]'s primitive form. */
    public void j(Encodable obj) throws IOException {
        out.write(obj.toPrimitive().encoded(encoding));
    }
}
