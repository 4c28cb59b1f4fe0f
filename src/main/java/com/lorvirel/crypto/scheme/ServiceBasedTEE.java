/*
 * Implements the crypto kit for a scheme that needs a configured public key, which is passed to
 * CipherMaterialCodec on every call. GCM engines use the KEYSTORE key type and turn a codec
 * SeException into a null result. File and trans engines use the SE key type and let SeException
 * reach the caller, as their throws clauses declare. The constructor rejects an empty public key
 * with AuthException and then forces the KeyStoreCipher singleton to be created.
 */
package com.lorvirel.crypto.scheme;

import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lorvirel.crypto.api.AndesCryptoKit;
import com.lorvirel.crypto.engine.EngineAesGCMCipher;
import com.lorvirel.crypto.engine.EngineFileCipher;
import com.lorvirel.crypto.engine.EngineTransCipher;
import com.lorvirel.crypto.entity.ConfigureEntity;
import com.lorvirel.crypto.enums.EncryptKeyType;
import com.lorvirel.crypto.exception.AuthException;
import com.lorvirel.crypto.exception.SeException;

import java.io.IOException;
import java.io.InputStream;

import model.CipherMaterialEntity;

import app.crypto.keystore.CipherMaterialCodec;
import app.crypto.keystore.KitLog;
import app.crypto.keystore.KeyStoreCipher;

/**
 * 基于TEE方案的安全能力套件
 */
@Keep
public final class ServiceBasedTEE implements AndesCryptoKit {
  private static final String TAG = ServiceBasedTEE.class.getSimpleName();
  private final String mPublicKey;

  public ServiceBasedTEE(@NonNull ConfigureEntity configure) throws AuthException {
    // TextUtils.isEmpty is true for both null and an empty string. Either one stops construction
    // before mPublicKey is assigned.
    if (TextUtils.isEmpty(configure.getPublicKey())) {
      KitLog.logError(TAG, "init", "public key is null!");
      throw new AuthException("public key is null!");
    }
    this.mPublicKey = configure.getPublicKey();

    // 初始化 KeyStoreCipher
    KeyStoreCipher.getInstance();
  }

  @Nullable
  @Override
  public EngineAesGCMCipher newEngineAesGCMCipher(@Nullable final byte[] cipherMaterial)
      throws IOException {
    CipherMaterialEntity cipherMaterialEntity = null;
    try {
      // Unlike the file and trans factories, this one requests the KEYSTORE key type. It catches
      // SeException, so a codec error reaches the caller only as a null engine.
      cipherMaterialEntity = CipherMaterialCodec.getGcmCipherMaterialEntity(EncryptKeyType.KEYSTORE,
          mPublicKey, cipherMaterial);
    } catch (SeException e) {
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
      @Nullable InputStream inputStream, int algorithm) throws SeException, IOException {
    // There is no try here, so an SeException from the codec propagates out of the method. Only a
    // null entity is turned into a null return.
    CipherMaterialEntity cipherMaterialEntity = CipherMaterialCodec.getCipherMaterialEntity(
        EncryptKeyType.SE, mPublicKey, cipherMode, cipherMaterial, inputStream, false);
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
      boolean sequenceCheck) throws SeException, IOException {
    CipherMaterialEntity cipherMaterialEntity = CipherMaterialCodec.getCipherMaterialEntity(
        EncryptKeyType.SE, mPublicKey, cipherMode, cipherMaterial, inputStream, sequenceCheck);
    if (cipherMaterialEntity == null) {
      KitLog.logError(TAG, "newEngineTransCipher", "cipher material is null!");
      return null;
    }

    // UnsupportedOperationException passes through unchanged. Any other exception from the engine
    // constructor is printed, logged and answered with null.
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
