// Stand-in for the crypto kit's CipherMaterialEntity: a data key with the material that finds it again (and, for
// the transport cipher, the material bound to the data).
package model;

public final class CipherMaterialEntity {
    private final byte[] key;
    private final byte[] cipherMaterial;
    private final byte[] transMaterial;

    public CipherMaterialEntity(byte[] key, byte[] cipherMaterial, byte[] transMaterial) {
        this.key = key;
        this.cipherMaterial = cipherMaterial;
        this.transMaterial = transMaterial;
    }

    public byte[] getKey() {
        return key;
    }

    public byte[] getCipherMaterial() {
        return cipherMaterial;
    }

    public byte[] getTransMaterial() {
        return transMaterial;
    }
}
