// Stand-in for the crypto kit's EngineTransCipher: the transport cipher, an encrypting (mode 1) or decrypting (mode 2)
// AES-GCM stream over the data, done with javax.crypto. The transport material is bound to the data as associated
// data; a decrypted stream whose tag fails ends in an IOException.
package com.lorvirel.crypto.engine;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EngineTransCipher extends FilterInputStream {
    private static final int IV_LENGTH = 12;

    private final byte[] cipherMaterial;
    private final byte[] transMaterial;
    private final boolean sequenceCheck;

    public EngineTransCipher(int cipherMode, byte[] cipherMaterial, byte[] key, byte[] transMaterial,
            InputStream inputStream, boolean sequenceCheck) throws IOException {
        super(open(cipherMode, key, transMaterial, inputStream));
        this.cipherMaterial = cipherMaterial;
        this.transMaterial = transMaterial;
        this.sequenceCheck = sequenceCheck;
    }

    public byte[] getCipherMaterial() {
        return cipherMaterial;
    }

    public byte[] getTransMaterial() {
        return transMaterial;
    }

    public boolean isSequenceCheck() {
        return sequenceCheck;
    }

    private static InputStream open(int cipherMode, byte[] key, byte[] transMaterial, InputStream inputStream)
            throws IOException {
        try {
            byte[] iv = new byte[IV_LENGTH];
            if (cipherMode == Cipher.ENCRYPT_MODE) {
                new SecureRandom().nextBytes(iv);
            } else {
                int read = 0;
                while (read < IV_LENGTH) {
                    int n = inputStream.read(iv, read, IV_LENGTH - read);
                    if (n < 0) {
                        throw new IOException("stream too short");
                    }
                    read += n;
                }
            }
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(cipherMode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
            if (transMaterial != null) {
                cipher.updateAAD(transMaterial);
            }
            InputStream body = new CipherInputStream(inputStream, cipher);
            return cipherMode == Cipher.ENCRYPT_MODE
                    ? new SequenceInputStream(new ByteArrayInputStream(iv), body) : body;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }
}
