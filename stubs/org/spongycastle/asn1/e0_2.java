// Stand-in for spongycastle's definite-length (DL) output stream under the short name the code uses.
package org.spongycastle.asn1;

import org.bouncycastle.asn1.ASN1Encoding;

import java.io.OutputStream;

public class e0_2 extends k_2 {
    public e0_2(OutputStream out) {
        super(out, ASN1Encoding.DL);
    }
}
