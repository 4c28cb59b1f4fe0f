/*
 * Implements the crypto kit with an envelope scheme. A fresh random key is wrapped twice: with RSA
 * under the configured public key as server material, and by ClientKeyCipher as client material.
 * Both copies go into a CipherMaterialV2 protobuf that CipherMaterialCodec frames. Engines get the
 * key back by decrypting the client material, except the trans factory when it has just generated
 * the key. In mode 1 the file and trans factories may attach a timestamp nonce that requests
 * remote attestation. RemoteAttestationType and the shared volatile isFirstRemoteAttestation flag
 * decide when, and only the parsing path of other modes clears that flag.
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
import com.lorvirel.crypto.enums.RemoteAttestationType;
import com.lorvirel.crypto.exception.AuthException;
import com.lorvirel.crypto.proto.AndesCryptoKitProto;
import com.google.protobuf.ByteString;

import java.io.IOException;
import java.io.InputStream;

import app.crypto.keystore.CipherMaterialCodec;
import support.CryptoUtils;
import app.crypto.keystore.KitLog;
import support.ClientKeyCipher;

/**
 * 基于SGX方案的安全能力套件
 */
@Keep
public final class ServiceBasedSGX implements AndesCryptoKit {
  private static final String TAG = ServiceBasedSGX.class.getSimpleName();

  /**
   * The RSA public key string that createCipherMaterial uses to wrap every new key. The
   * constructor guarantees it is non-empty.
   */
  private final String mPublicKey;
  private final RemoteAttestationType mRemoteAttestationType;
  /**
   * Shared across calls and threads. It starts true, so FIRST_TIME keeps requesting attestation
   * until parsed material reports success. Nothing ever sets it back to true.
   */
  private volatile boolean isFirstRemoteAttestation = true;

  /**
   * Both checks run before any field is assigned, so a rejected configuration throws AuthException
   * and never yields an instance.
   */
  public ServiceBasedSGX(@NonNull ConfigureEntity configure) throws AuthException {
    super();

    if (TextUtils.isEmpty(configure.getPublicKey())) {
      KitLog.logError(TAG, "init", "public key is null!");
      throw new AuthException("public key is null!");
    }

    if (configure.getRemoteAttestationType() == null) {
      KitLog.logError(TAG, "init", "remoteAttestationType is null!");
      throw new AuthException("remoteAttestationType is null!");
    }

    this.mPublicKey = configure.getPublicKey();
    this.mRemoteAttestationType = configure.getRemoteAttestationType();
  }

  /**
   * 是否需要远程证明的认证环节
   *
   * @return true需要，false不需要
   */
  private boolean isNeedAttestation() {
    // Under FIRST_TIME the answer follows the flag: true on each call until
    // changeIsFirstRemoteAttestation clears it, then false from then on. Any other constant falls
    // to default and never requests attestation.
    switch (mRemoteAttestationType) {
      case EVERY_TIME:
        return true;
      case FIRST_TIME:
        return isFirstRemoteAttestation;
      default:
        return false;
    }
  }

  /**
   * 修改 {@link #isFirstRemoteAttestation} 值
   */
  private void changeIsFirstRemoteAttestation(final AndesCryptoKitProto.CipherMaterialV2 cipherMaterial) {
    if (cipherMaterial == null) {
      return;
    }
    // Only a result code of 0 counts as success. Any other code leaves the flag set, so the next
    // mode-1 call still attaches a nonce.
    if (isFirstRemoteAttestation
        && cipherMaterial.getRemoteAttestation().getResultCode() == 0
        ) {
      isFirstRemoteAttestation = false;
    }
  }

  @Nullable
  private AndesCryptoKitProto.CipherMaterialV2 createCipherMaterial(final byte[] key, boolean sequenceCheck) {
    // Server copy of the key, RSA-encrypted with the configured public key. A failure here returns
    // null before the client copy is attempted.
    byte[] materialA = CryptoUtils.rsaEncrypt(key, mPublicKey);
    if (materialA == null) {
      KitLog.logError(TAG, "createCipherMaterial", "encrypt key by rsa failed!");
      return null;
    }

    // Client copy of the key. The factories recover the key only through ClientKeyCipher.decrypt
    // of this field.
    byte[] materialB = ClientKeyCipher.getInstance().encrypt(key);
    if (materialB == null) {
      KitLog.logError(TAG, "createCipherMaterial", "encrypt key by keystore failed!");
      return null;
    }

    // The 16 random bytes make two materials wrapping the same key serialise differently. The
    // sequenceCheck setting is stored inside the material itself.
    AndesCryptoKitProto.CipherMaterialV2 cipherMaterial =
        AndesCryptoKitProto.CipherMaterialV2.newBuilder()
            .setRandomBytes(ByteString.copyFrom(CryptoUtils.randomBytes(16)))
            .setServerMaterial(AndesCryptoKitProto.ServerMaterial.newBuilder()
                .setEncryptedKey(ByteString.copyFrom(materialA))
                .build())
            .setClientMaterial(AndesCryptoKitProto.ClientMaterial.newBuilder()
                .setEncryptedKey(ByteString.copyFrom(materialB))
                .build())
            .setSequenceCheck(sequenceCheck)
            .build();

    return cipherMaterial;
  }

  private byte[] getNonce() {
    // The nonce is the decimal text of the current millisecond time, encoded with the platform
    // default charset. For example, a 13-digit timestamp becomes 13 bytes.
    String str = "" + System.currentTimeMillis();
    return str.getBytes();
  }

  @Nullable
  @Override
  public EngineAesGCMCipher newEngineAesGCMCipher(@Nullable final byte[] cipherMaterial)
      throws IOException {
    AndesCryptoKitProto.CipherMaterialV2 cipher;

    // Null material means a new key is generated; otherwise the framed bytes are unwrapped and
    // parsed. This factory never adds an attestation nonce and never touches the attestation flag.
    if (cipherMaterial == null) {
      // 创建秘钥，加密，成材料
      byte[] key = CryptoUtils.randomKey();
      if (key == null) {
        KitLog.logError(TAG, "newEngineAesGCMCipher", "create key failed!");
        return null;
      }
      cipher = createCipherMaterial(key, false);
    } else {
      // 解材料
      byte[] unframe = CipherMaterialCodec.unframe(cipherMaterial);
      if (unframe == null) {
        KitLog.logError(TAG, "newEngineAesGCMCipher", "decrypt cipherMaterial is null!");
        return null;
      }
      // parseFrom throws InvalidProtocolBufferException, which is an IOException, on malformed
      // bytes. That exception leaves through the throws clause.
      cipher = AndesCryptoKitProto.CipherMaterialV2.parseFrom(unframe);
    }
    if (cipher == null) {
      KitLog.logError(TAG, "newEngineAesGCMCipher", "cipher material is null!");
      return null;
    }

    // 解密秘钥
    byte[] key = ClientKeyCipher.getInstance()
        .decrypt(cipher.getClientMaterial().getEncryptedKey().toByteArray());
    if (key == null) {
      KitLog.logError(TAG, "newEngineAesGCMCipher", "decrypt key failed!");
      return null;
    }

    // 返回引擎
    return new EngineAesGCMCipher(key, CipherMaterialCodec.frame(cipher.toByteArray()));
  }

  @Nullable
  @Override
  public EngineFileCipher newEngineFileCipher(int cipherMode, @Nullable final byte[] cipherMaterial,
      @Nullable InputStream inputStream, int algorithm) throws IOException {
    AndesCryptoKitProto.CipherMaterialV2 cipher;

    // Mode 1 builds new material or refreshes existing material, and may request attestation.
    // Every other mode only parses existing material, taken from the byte array or from the
    // stream.
    if (cipherMode == 1) {
      if (cipherMaterial == null) {
        // 创建秘钥，加密，成材料
        byte[] key = CryptoUtils.randomKey();
        if (key == null) {
          KitLog.logError(TAG, "newEngineFileCipher", "create key failed!");
          return null;
        }
        cipher = createCipherMaterial(key, false);
      } else {
        // 解材料
        byte[] unframe = CipherMaterialCodec.unframe(cipherMaterial);
        if (unframe == null) {
          KitLog.logError(TAG, "newEngineFileCipher", "decrypt cipherMaterial is null!");
          return null;
        }
        // Reused material gets new random bytes, so repeated calls with the same input produce
        // different framed material while the wrapped keys stay the same.
        cipher = AndesCryptoKitProto.CipherMaterialV2.parseFrom(unframe)
            .toBuilder()
            .setRandomBytes(ByteString.copyFrom(CryptoUtils.randomBytes(16)))
            .build();
      }
      // 是否需要证明
      if (cipher != null && isNeedAttestation()) {
        cipher = cipher.toBuilder()
            .setRemoteAttestation(AndesCryptoKitProto.RemoteAttestation.newBuilder()
                .setNonce(ByteString.copyFrom(getNonce())).build())
            .build();
      }
    } else {
      // 解材料
      byte[] unframe;
      if (cipherMaterial == null) {
        if (inputStream == null) {
          KitLog.logError(TAG, "newEngineFileCipher",
              "inputStream and cipherMaterial are null!");
          throw new IllegalArgumentException(
              "at least one of the inputStream and cipherMaterial must not be null!");
        }
        // The frame is read from the stream only when no byte array is given. The same stream
        // object is then passed to the engine after readFrame has read from it.
        unframe = CipherMaterialCodec.readFrame(inputStream);
      } else {
        unframe = CipherMaterialCodec.unframe(cipherMaterial);
      }
      if (unframe == null) {
        KitLog.logError(TAG, "newEngineFileCipher", "decrypt cipherMaterial is null!");
        return null;
      }
      cipher = AndesCryptoKitProto.CipherMaterialV2.parseFrom(unframe);

      // 修改 isFirstRemoteAttestation
      changeIsFirstRemoteAttestation(cipher);
    }
    if (cipher == null) {
      KitLog.logError(TAG, "newEngineFileCipher", "cipher material is null!");
      return null;
    }

    // 解密秘钥
    byte[] key = ClientKeyCipher.getInstance()
        .decrypt(cipher.getClientMaterial().getEncryptedKey().toByteArray());
    if (key == null) {
      KitLog.logError(TAG, "newEngineFileCipher", "decrypt key failed!");
      return null;
    }

    // 返回引擎
    return new EngineFileCipher(cipherMode, CipherMaterialCodec.frame(cipher.toByteArray()), key,
        inputStream, algorithm);
  }

  @Nullable
  @Override
  public EngineTransCipher newEngineTransCipher(int cipherMode,
      @Nullable final byte[] cipherMaterial, @Nullable InputStream inputStream,
      boolean sequenceCheck) throws IOException {
    // Stays non-null only when a key is generated in this call, which lets the later step skip
    // decrypting the client material.
    byte[] key = null;
    AndesCryptoKitProto.CipherMaterialV2 cipher;

    if (cipherMode == 1) {
      if (cipherMaterial == null) {
        // 创建秘钥，加密，成材料
        key = CryptoUtils.randomKey();

        if (key == null) {
          KitLog.logError(TAG, "newEngineTransCipher", "create key failed!");
          return null;
        }
        cipher = createCipherMaterial(key, sequenceCheck);
      } else {
        // 解材料
        byte[] unframe = CipherMaterialCodec.unframe(cipherMaterial);
        // The sequenceCheck argument overrides the value stored in the reused material, and the
        // random bytes are refreshed as in the file factory.
        cipher = AndesCryptoKitProto.CipherMaterialV2.parseFrom(unframe)
            .toBuilder()
            .setRandomBytes(ByteString.copyFrom(CryptoUtils.randomBytes(16)))
            .setSequenceCheck(sequenceCheck)
            .build();
      }
      // 是否需要证明
      if (cipher != null && isNeedAttestation()) {
        cipher = cipher.toBuilder()
            .setRemoteAttestation(AndesCryptoKitProto.RemoteAttestation.newBuilder()
                .setNonce(ByteString.copyFrom(getNonce())).build())
            .build();
      }
    } else {
      // 解材料
      byte[] unframe;
      if (cipherMaterial == null) {
        if (inputStream == null) {
          KitLog.logError(TAG, "newEngineTransCipher",
              "inputStream and cipherMaterial are null!");
          throw new IllegalArgumentException(
              "at least one of the inputStream and cipherMaterial must not null!");
        }
        unframe = CipherMaterialCodec.readFrame(inputStream);
      } else {
        unframe = CipherMaterialCodec.unframe(cipherMaterial);
      }
      if (unframe == null) {
        KitLog.logError(TAG, "newEngineTransCipher", "decrypt cipherMaterial is null!");
        return null;
      }
      cipher = AndesCryptoKitProto.CipherMaterialV2.parseFrom(unframe);

      // 修改 isFirstRemoteAttestation
      changeIsFirstRemoteAttestation(cipher);
    }
    if (cipher == null) {
      KitLog.logError(TAG, "newEngineTransCipher", "cipher material is null!");
      return null;
    }

    // 解密秘钥
    if (key == null) {
      key = ClientKeyCipher.getInstance()
          .decrypt(cipher.getClientMaterial().getEncryptedKey().toByteArray());
    }
    if (key == null) {
      KitLog.logError(TAG, "newEngineTransCipher", "decrypt key failed!");
      return null;
    }

    // 返回引擎
    try {
      // transMaterial is read from the protobuf. createCipherMaterial never sets that field, so
      // freshly created material carries the field's default bytes.
      return new EngineTransCipher(cipherMode, CipherMaterialCodec.frame(cipher.toByteArray()),
          key, cipher.getTransMaterial().toByteArray(), inputStream, sequenceCheck);
    } catch (UnsupportedOperationException e) {
      throw e;
    } catch (Exception e) {
      e.printStackTrace();
      KitLog.logError(TAG, "newEngineTransCipher", "new Engine failed!");
    }
    return null;
  }
}
