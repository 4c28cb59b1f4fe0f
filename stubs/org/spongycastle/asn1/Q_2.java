// Stand-in for spongycastle's DER output stream under the short name the code uses.
package org.spongycastle.asn1;

import org.bouncycastle.asn1.ASN1Encoding;

import java.io.OutputStream;

public class Q_2 extends k_2 {
    public Q_2(OutputStream out) {
        super(out, ASN1Encoding.DER);
    }
}
