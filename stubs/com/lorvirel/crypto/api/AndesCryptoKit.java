// Stand-in for the crypto kit's AndesCryptoKit: makes the three kinds of cipher engine from a key's cipher material.
package com.lorvirel.crypto.api;

import com.lorvirel.crypto.engine.EngineAesGCMCipher;
import com.lorvirel.crypto.engine.EngineFileCipher;
import com.lorvirel.crypto.engine.EngineTransCipher;
import com.lorvirel.crypto.exception.SeException;

import java.io.IOException;
import java.io.InputStream;

public interface AndesCryptoKit {
    EngineAesGCMCipher newEngineAesGCMCipher(byte[] cipherMaterial) throws IOException;

    EngineFileCipher newEngineFileCipher(int cipherMode, byte[] cipherMaterial, InputStream inputStream, int algorithm)
            throws SeException, IOException;

    EngineTransCipher newEngineTransCipher(int cipherMode, byte[] cipherMaterial, InputStream inputStream,
            boolean sequenceCheck) throws SeException, IOException;
}
