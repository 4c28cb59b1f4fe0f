/*
 * Implements the crypto kit by handing all key handling to CipherMaterialCodec with the KEYSTORE
 * key type and no public key. Each result is then wrapped in an engine built from the returned key
 * and material. The constructor touches the KeyStoreCipher singleton before any factory call can
 * run. Every factory method turns a codec SeException into a logged null return, so callers get
 * null both for unusable material and for codec errors.
 */
package com.lorvirel.crypto.scheme;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lorvirel.crypto.api.AndesCryptoKit;
import com.lorvirel.crypto.engine.EngineAesGCMCipher;
import com.lorvirel.crypto.engine.EngineFileCipher;
import com.lorvirel.crypto.engine.EngineTransCipher;
import com.lorvirel.crypto.entity.ConfigureEntity;
import com.lorvirel.crypto.enums.EncryptKeyType;
import com.lorvirel.crypto.exception.SeException;

import java.io.IOException;
import java.io.InputStream;

import model.CipherMaterialEntity;

import app.crypto.keystore.CipherMaterialCodec;
import app.crypto.keystore.KitLog;
import app.crypto.keystore.KeyStoreCipher;

/**
 * 基于轻量级方案的安全能力套件
 */
@Keep
public final class ServiceBasedDevice implements AndesCryptoKit {
  private static final String TAG = ServiceBasedDevice.class.getSimpleName();

  public ServiceBasedDevice(@NonNull ConfigureEntity configure) {
    // 初始化 KeyStoreCipher
    KeyStoreCipher.getInstance();
  }

  @Nullable
  @Override
  public EngineAesGCMCipher newEngineAesGCMCipher(@Nullable final byte[] cipherMaterial)
      throws IOException {
    CipherMaterialEntity cipherMaterialEntity = null;
    try {
      // The possibly null cipherMaterial goes to the codec unchanged, together with a null public
      // key. Whether a new key is produced or an existing one restored is decided inside the
      // codec, not here.
      cipherMaterialEntity = CipherMaterialCodec.getGcmCipherMaterialEntity(EncryptKeyType.KEYSTORE,
          null, cipherMaterial);
    } catch (SeException e) {
      // The exception is only printed. Execution falls through with a null entity, so the null
      // check below logs and returns null.
      e.printStackTrace();
    }
    if (cipherMaterialEntity == null) {
      KitLog.logError(TAG, "newEngineAesGCMCipher", "cipher material is null!");
      return null;
    }

    return new EngineAesGCMCipher(cipherMaterialEntity.getKey(),
        cipherMaterialEntity.getCipherMaterial());
  }

  @Nullable
  @Override
  public EngineFileCipher newEngineFileCipher(int cipherMode, @Nullable final byte[] cipherMaterial,
      @Nullable InputStream inputStream, int algorithm) throws IOException {
    CipherMaterialEntity cipherMaterialEntity = null;
    try {
      // This is the same codec call as the trans factory, but with sequenceCheck fixed to false.
      // The same stream object is given to both the codec and the engine.
      cipherMaterialEntity = CipherMaterialCodec.getCipherMaterialEntity(EncryptKeyType.KEYSTORE,
          null, cipherMode, cipherMaterial, inputStream, false);
    } catch (SeException e) {
      e.printStackTrace();
    }
    if (cipherMaterialEntity == null) {
      KitLog.logError(TAG, "newEngineFileCipher", "cipher material is null!");
      return null;
    }

    return new EngineFileCipher(cipherMode, cipherMaterialEntity.getCipherMaterial(),
        cipherMaterialEntity.getKey(), inputStream, algorithm);
  }

  @Nullable
  @Override
  public EngineTransCipher newEngineTransCipher(int cipherMode,
      @Nullable final byte[] cipherMaterial, @Nullable InputStream inputStream,
      boolean sequenceCheck) throws IOException {
    CipherMaterialEntity cipherMaterialEntity = null;
    try {
      cipherMaterialEntity =
          CipherMaterialCodec.getCipherMaterialEntity(EncryptKeyType.KEYSTORE, null, cipherMode,
              cipherMaterial, inputStream, sequenceCheck);
    } catch (SeException e) {
      e.printStackTrace();
    }
    if (cipherMaterialEntity == null) {
      KitLog.logError(TAG, "newEngineTransCipher", "cipher material is null!");
      return null;
    }

    // UnsupportedOperationException is rethrown to the caller. Any other failure while building
    // the engine is printed, logged and turned into a null return.
    try {
      return new EngineTransCipher(cipherMode, cipherMaterialEntity.getCipherMaterial(),
          cipherMaterialEntity.getKey(), cipherMaterialEntity.getTransMaterial(), inputStream,
          sequenceCheck);
    } catch (UnsupportedOperationException e) {
      throw e;
    } catch (Exception e) {
      e.printStackTrace();
      KitLog.logError(TAG, "newEngineTransCipher", "new Engine failed!");
    }
    return null;
  }
}
