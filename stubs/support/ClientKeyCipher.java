// Stand-in for the crypto kit's ClientKeyCipher. The real one wraps the client's copy of a data key with a key in
// the device's secure hardware; this one keeps its AES key in memory for the life of the process and wraps with
// AES-GCM (javax.crypto). Failures give null.
package support;

import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class ClientKeyCipher {
    private static final int IV_LENGTH = 12;
    private static final ClientKeyCipher INSTANCE = new ClientKeyCipher();

    private final SecretKeySpec key = new SecretKeySpec(CryptoUtils.randomKey(), "AES");

    private ClientKeyCipher() {
    }

    public static ClientKeyCipher getInstance() {
        return INSTANCE;
    }

    public byte[] encrypt(byte[] data) {
        try {
            byte[] iv = CryptoUtils.randomBytes(IV_LENGTH);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
            byte[] body = cipher.doFinal(data);
            byte[] out = Arrays.copyOf(iv, IV_LENGTH + body.length);
            System.arraycopy(body, 0, out, IV_LENGTH, body.length);
            return out;
        } catch (Exception e) {
            return null;
        }
    }

    public byte[] decrypt(byte[] data) {
        try {
            if (data == null || data.length <= IV_LENGTH) {
                return null;
            }
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, data, 0, IV_LENGTH));
            return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
        } catch (Exception e) {
            return null;
        }
    }
}
