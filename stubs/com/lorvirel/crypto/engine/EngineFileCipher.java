// Stand-in for the crypto kit's EngineFileCipher: a stream that encrypts (cipher mode 1) or decrypts (mode 2) the
// stream it wraps with AES, done with javax.crypto. Algorithm 1 is AES-GCM, any other AES-CTR; the 16-byte IV leads
// the encrypted stream.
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
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EngineFileCipher extends FilterInputStream {
    public static final int ENCRYPT_MODE = Cipher.ENCRYPT_MODE;
    public static final int DECRYPT_MODE = Cipher.DECRYPT_MODE;
    public static final int ALGORITHM_GCM = 1;
    private static final int IV_LENGTH = 16;

    private final byte[] cipherMaterial;

    public EngineFileCipher(int cipherMode, byte[] cipherMaterial, byte[] key, InputStream inputStream, int algorithm)
            throws IOException {
        super(open(cipherMode, key, inputStream, algorithm));
        this.cipherMaterial = cipherMaterial;
    }

    /** The wrapped key, to keep beside the file so that it can be read again. */
    public byte[] getCipherMaterial() {
        return cipherMaterial;
    }

    static InputStream open(int cipherMode, byte[] key, InputStream inputStream, int algorithm) throws IOException {
        try {
            byte[] iv = new byte[IV_LENGTH];
            if (cipherMode == ENCRYPT_MODE) {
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
            Cipher cipher;
            SecretKeySpec spec = new SecretKeySpec(key, "AES");
            if (algorithm == ALGORITHM_GCM) {
                cipher = Cipher.getInstance("AES/GCM/NoPadding");
                cipher.init(cipherMode, spec, new GCMParameterSpec(128, iv));
            } else {
                cipher = Cipher.getInstance("AES/CTR/NoPadding");
                cipher.init(cipherMode, spec, new IvParameterSpec(iv));
            }
            InputStream body = new CipherInputStream(inputStream, cipher);
            return cipherMode == ENCRYPT_MODE
                    ? new SequenceInputStream(new ByteArrayInputStream(iv), body) : body;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }
}
