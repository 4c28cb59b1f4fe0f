// Stand-in for the crypto kit's KeyStoreCipher. The real one wraps data keys with a key that the device's
// hardware keystore (or secure element) holds; this one holds an AES key per key type in memory, for the life of
// the process, and wraps with AES-GCM through javax.crypto.
package app.crypto.keystore;

import com.lorvirel.crypto.enums.EncryptKeyType;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class KeyStoreCipher {
    private static final int IV_LENGTH = 12;
    private static volatile KeyStoreCipher instance;

    private final Map<EncryptKeyType, SecretKeySpec> keys = new EnumMap<>(EncryptKeyType.class);

    private KeyStoreCipher() {
        SecureRandom random = new SecureRandom();
        for (EncryptKeyType type : EncryptKeyType.values()) {
            byte[] key = new byte[32];
            random.nextBytes(key);
            keys.put(type, new SecretKeySpec(key, "AES"));
        }
    }

    public static KeyStoreCipher getInstance() {
        if (instance == null) {
            synchronized (KeyStoreCipher.class) {
                if (instance == null) {
                    instance = new KeyStoreCipher();
                }
            }
        }
        return instance;
    }

    byte[] wrap(EncryptKeyType type, byte[] key) throws GeneralSecurityException {
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, keys.get(type), new GCMParameterSpec(128, iv));
        byte[] body = cipher.doFinal(key);
        byte[] out = Arrays.copyOf(iv, IV_LENGTH + body.length);
        System.arraycopy(body, 0, out, IV_LENGTH, body.length);
        return out;
    }

    byte[] unwrap(EncryptKeyType type, byte[] wrapped) throws GeneralSecurityException {
        if (wrapped.length <= IV_LENGTH) {
            throw new GeneralSecurityException("wrapped key too short");
        }
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, keys.get(type), new GCMParameterSpec(128, wrapped, 0, IV_LENGTH));
        return cipher.doFinal(wrapped, IV_LENGTH, wrapped.length - IV_LENGTH);
    }
}
