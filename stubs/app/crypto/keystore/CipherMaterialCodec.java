// Stand-in for the crypto kit's CipherMaterialCodec: makes and reads the cipher material that is kept beside
// encrypted data. The material is framed (4-byte length, then body); its body names the key type, holds the data
// key wrapped by KeyStoreCipher (kept in memory here) and, when a server public key is configured, the same key
// wrapped for the server with RSA.
package app.crypto.keystore;

import com.lorvirel.crypto.enums.EncryptKeyType;
import com.lorvirel.crypto.exception.SeException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;

import model.CipherMaterialEntity;
import support.CryptoUtils;

public final class CipherMaterialCodec {
    private static final int MAX_FRAME = 1 << 20;

    private CipherMaterialCodec() {
    }

    public static byte[] frame(byte[] body) {
        return ByteBuffer.allocate(4 + body.length).putInt(body.length).put(body).array();
    }

    /** The body of a framed material, or null when it isn't one. */
    public static byte[] unframe(byte[] framed) {
        if (framed == null || framed.length < 4) {
            return null;
        }
        int length = ByteBuffer.wrap(framed, 0, 4).getInt();
        if (length < 0 || length != framed.length - 4) {
            return null;
        }
        return Arrays.copyOfRange(framed, 4, framed.length);
    }

    /** Reads one framed material from the head of [inputStream] and gives its body. */
    public static byte[] readFrame(InputStream inputStream) throws IOException {
        DataInputStream in = new DataInputStream(inputStream);
        int length = in.readInt();
        if (length < 0 || length > MAX_FRAME) {
            throw new IOException("bad cipher material frame");
        }
        byte[] body = new byte[length];
        in.readFully(body);
        return body;
    }

    public static CipherMaterialEntity getGcmCipherMaterialEntity(EncryptKeyType type, String publicKey,
            byte[] cipherMaterial) throws SeException {
        return cipherMaterial == null ? create(type, publicKey, false) : open(type, unframe(cipherMaterial), false);
    }

    /**
     * Mode 1 (encrypt) makes a new key unless material is given; any other mode reads the key of the given
     * material, or of the frame at the head of [inputStream].
     */
    public static CipherMaterialEntity getCipherMaterialEntity(EncryptKeyType type, String publicKey, int cipherMode,
            byte[] cipherMaterial, InputStream inputStream, boolean sequenceCheck) throws SeException {
        if (cipherMaterial != null) {
            return open(type, unframe(cipherMaterial), sequenceCheck);
        }
        if (cipherMode == Cipher.ENCRYPT_MODE) {
            return create(type, publicKey, sequenceCheck);
        }
        if (inputStream == null) {
            throw new SeException("no cipher material");
        }
        try {
            return open(type, readFrame(inputStream), sequenceCheck);
        } catch (IOException e) {
            throw new SeException("cipher material unreadable: " + e.getMessage());
        }
    }

    private static CipherMaterialEntity create(EncryptKeyType type, String publicKey, boolean sequenceCheck)
            throws SeException {
        byte[] key = CryptoUtils.randomKey();
        try {
            byte[] wrapped = KeyStoreCipher.getInstance().wrap(type, key);
            byte[] serverKey = publicKey == null ? new byte[0] : CryptoUtils.rsaEncrypt(key, publicKey);
            if (serverKey == null) {
                throw new SeException("server key wrap failed");
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeByte(type.ordinal());
            out.writeShort(wrapped.length);
            out.write(wrapped);
            out.writeShort(serverKey.length);
            out.write(serverKey);
            byte[] material = frame(bytes.toByteArray());
            return new CipherMaterialEntity(key, material, transMaterial(material, sequenceCheck));
        } catch (GeneralSecurityException | IOException e) {
            throw new SeException("key wrap failed: " + e.getMessage());
        }
    }

    private static CipherMaterialEntity open(EncryptKeyType type, byte[] body, boolean sequenceCheck)
            throws SeException {
        if (body == null) {
            throw new SeException("bad cipher material");
        }
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
            if (in.readUnsignedByte() != type.ordinal()) {
                throw new SeException("cipher material of another key type");
            }
            byte[] wrapped = new byte[in.readUnsignedShort()];
            in.readFully(wrapped);
            byte[] key = KeyStoreCipher.getInstance().unwrap(type, wrapped);
            byte[] material = frame(body);
            return new CipherMaterialEntity(key, material, transMaterial(material, sequenceCheck));
        } catch (GeneralSecurityException | IOException e) {
            throw new SeException("key unwrap failed: " + e.getMessage());
        }
    }

    private static byte[] transMaterial(byte[] material, boolean sequenceCheck) {
        byte[] trans = Arrays.copyOf(material, material.length + 1);
        trans[material.length] = (byte) (sequenceCheck ? 1 : 0);
        return trans;
    }
}
