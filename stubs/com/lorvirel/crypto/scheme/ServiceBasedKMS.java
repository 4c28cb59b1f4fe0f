// Stand-in for the crypto kit's ServiceBasedKMS. The real one keeps its keys in a key service backed by secure
// hardware; this one keeps them in memory: each new engine gets a fresh random AES key, and the cipher material it
// hands out is an id that finds the key again in this process.
package com.lorvirel.crypto.scheme;

import com.lorvirel.crypto.api.AndesCryptoKit;
import com.lorvirel.crypto.engine.EngineAesGCMCipher;
import com.lorvirel.crypto.engine.EngineFileCipher;
import com.lorvirel.crypto.engine.EngineTransCipher;
import com.lorvirel.crypto.entity.ConfigureEntity;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;

public final class ServiceBasedKMS implements AndesCryptoKit {
    private static final Map<String, byte[]> KEYS = new ConcurrentHashMap<>();

    private final ConfigureEntity configure;

    public ServiceBasedKMS(ConfigureEntity configure) {
        this.configure = configure;
    }

    public ConfigureEntity getConfigure() {
        return configure;
    }

    /** Finds the key of the material, or makes a new key and material when there is none. */
    private static byte[][] keyFor(byte[] cipherMaterial) throws IOException {
        if (cipherMaterial != null) {
            byte[] key = KEYS.get(new String(cipherMaterial, StandardCharsets.UTF_8));
            if (key == null) {
                throw new IOException("unknown cipher material");
            }
            return new byte[][]{key, cipherMaterial};
        }
        byte[] key = new byte[32];
        new SecureRandom().nextBytes(key);
        String id = UUID.randomUUID().toString();
        KEYS.put(id, key);
        return new byte[][]{key, id.getBytes(StandardCharsets.UTF_8)};
    }

    @Override
    public EngineAesGCMCipher newEngineAesGCMCipher(byte[] cipherMaterial) throws IOException {
        byte[][] pair = keyFor(cipherMaterial);
        return new EngineAesGCMCipher(pair[0], pair[1]);
    }

    @Override
    public EngineFileCipher newEngineFileCipher(int cipherMode, byte[] cipherMaterial, InputStream inputStream,
            int algorithm) throws IOException {
        byte[][] pair = keyFor(cipherMode == Cipher.ENCRYPT_MODE ? null : cipherMaterial);
        return new EngineFileCipher(cipherMode, pair[1], pair[0], inputStream, algorithm);
    }

    @Override
    public EngineTransCipher newEngineTransCipher(int cipherMode, byte[] cipherMaterial, InputStream inputStream,
            boolean sequenceCheck) throws IOException {
        byte[][] pair = keyFor(cipherMode == Cipher.ENCRYPT_MODE ? null : cipherMaterial);
        return new EngineTransCipher(cipherMode, pair[1], pair[0], null, inputStream, sequenceCheck);
    }
}
