package com.lorvirel.crypto.proto;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.UninitializedMessageException;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;

public final class AndesCryptoKitProto {
  public static final class CipherMaterial extends
      GeneratedMessageV3 implements
      MessageOrBuilder {
    private static final long serialVersionUID = 0L;
    private CipherMaterial(GeneratedMessageV3.Builder<?> builder) {
      super(builder);
			this.publickKeyCipherDEK_ = ByteString.EMPTY;
			this.iV_ = ByteString.EMPTY;
			this.tEECipherDEK_ = ByteString.EMPTY;
			this.kMSCipherDEK_ = ByteString.EMPTY;
			this.sECipherDEK_ = ByteString.EMPTY;
			this.sha256DEK_ = ByteString.EMPTY;
      this.hmac_ = 0;
      this.memoizedIsInitialized = -1;
		}

    private CipherMaterial() {
      this.hmac_ = 0;
      this.memoizedIsInitialized = -1;
      this.publickKeyCipherDEK_ = ByteString.EMPTY;
      this.iV_ = ByteString.EMPTY;
      this.tEECipherDEK_ = ByteString.EMPTY;
      this.kMSCipherDEK_ = ByteString.EMPTY;
      this.sECipherDEK_ = ByteString.EMPTY;
      this.sha256DEK_ = ByteString.EMPTY;
    }

    @Override
    protected Object newInstance(
        UnusedPrivateParameter unused) {
      return new CipherMaterial();
    }

    public static final class Builder extends
        GeneratedMessageV3.Builder<Builder> implements
        MessageOrBuilder {
      @Override
      protected GeneratedMessageV3.FieldAccessorTable
          internalGetFieldAccessorTable() {
        return AndesCryptoKitProto.getFieldAccessorTable()
            .ensureFieldAccessorsInitialized(
                CipherMaterial.class, Builder.class);
      }

      // Construct using CipherMaterial.newBuilder()
      private Builder() {
        publickKeyCipherDEK_ = ByteString.EMPTY;
        iV_ = ByteString.EMPTY;
        tEECipherDEK_ = ByteString.EMPTY;
        kMSCipherDEK_ = ByteString.EMPTY;
        sECipherDEK_ = ByteString.EMPTY;
        sha256DEK_ = ByteString.EMPTY;
      }

      private Builder(
          GeneratedMessageV3.BuilderParent parent) {
        super(parent);
        publickKeyCipherDEK_ = ByteString.EMPTY;
        iV_ = ByteString.EMPTY;
        tEECipherDEK_ = ByteString.EMPTY;
        kMSCipherDEK_ = ByteString.EMPTY;
        sECipherDEK_ = ByteString.EMPTY;
        sha256DEK_ = ByteString.EMPTY;
      }
      @Override
      public Builder mergeFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
        if (extensionRegistry == null) {
          throw new NullPointerException();
        }
        try {
          boolean done = false;
          while (!done) {
            int tag = input.readTag();
            switch (tag) {
              case 0:
                done = true;
                break;
              case 10: {
                this.publickKeyCipherDEK_ = input.readBytes();
                bitField0 |= 0x00000001;
                break;
              } // case 10
              case 18: {
                this.iV_ = input.readBytes();
                bitField0 |= 0x00000002;
                break;
              } // case 18
              case 26: {
                this.tEECipherDEK_ = input.readBytes();
                bitField0 |= 0x00000004;
                break;
              } // case 26
              case 34: {
                this.kMSCipherDEK_ = input.readBytes();
                bitField0 |= 0x00000008;
                break;
              } // case 34
              case 42: {
                this.sECipherDEK_ = input.readBytes();
                bitField0 |= 0x00000010;
                break;
              } // case 42
              case 50: {
                this.sha256DEK_ = input.readBytes();
                bitField0 |= 0x00000020;
                break;
              } // case 50
              case 56: {
                this.hmac_ = input.readInt32();
                bitField0 |= 0x00000040;
                break;
              } // case 56
              default: {
                if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                  done = true;
                }
                break;
              } // default:
            } // switch (tag)
          } // while (!done)
        } catch (InvalidProtocolBufferException e) {
          throw e.unwrapIOException();
        } finally {
          onChanged();
        } // finally
        return this;
      }
      private int bitField0;

      private ByteString publickKeyCipherDEK_ ;
      public Builder setPublickKeyCipherDEK(ByteString value) {
        if (value == null) { throw new NullPointerException(); }
        publickKeyCipherDEK_ = value;
        bitField0 |= 0x00000001;
        onChanged();
        return this;
      }
      private ByteString iV_ ;
      public Builder setIV(ByteString value) {
        if (value == null) { throw new NullPointerException(); }
        iV_ = value;
        bitField0 |= 0x00000002;
        onChanged();
        return this;
      }

      private ByteString tEECipherDEK_ ;
      public Builder setTEECipherDEK(ByteString value) {
        if (value == null) { throw new NullPointerException(); }
        tEECipherDEK_ = value;
        bitField0 |= 0x00000004;
        onChanged();
        return this;
      }

      private ByteString kMSCipherDEK_ ;
      public Builder setKMSCipherDEK(ByteString value) {
        if (value == null) { throw new NullPointerException(); }
        kMSCipherDEK_ = value;
        bitField0 |= 0x00000008;
        onChanged();
        return this;
      }

      private ByteString sECipherDEK_ ;
      public Builder setSECipherDEK(ByteString value) {
        if (value == null) { throw new NullPointerException(); }
        sECipherDEK_ = value;
        bitField0 |= 0x00000010;
        onChanged();
        return this;
      }

      private ByteString sha256DEK_ ;
      public Builder setSha256DEK(ByteString value) {
        if (value == null) { throw new NullPointerException(); }
        sha256DEK_ = value;
        bitField0 |= 0x00000020;
        onChanged();
        return this;
      }

      private int hmac_ ;
      public Builder setHmac(int value) {

        hmac_ = value;
        bitField0 |= 0x00000040;
        onChanged();
        return this;
      }
      @Override
      public final Builder mergeUnknownFields(
          final UnknownFieldSet unknownFields) {
        return super.mergeUnknownFields(unknownFields);
      }

      @Override
      public final Builder setUnknownFields(
          final UnknownFieldSet unknownFields) {
        return super.setUnknownFields(unknownFields);
      }
      @Override
      public Descriptors.Descriptor
      getDescriptorForType() {
        return AndesCryptoKitProto.getCipherMaterialDescriptor();
      }

			@Override
      public CipherMaterial getDefaultInstanceForType() {
        return CipherMaterial.getDefaultInstance();
      }

      @Override
      public CipherMaterial build() {
        CipherMaterial result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      @Override
      public CipherMaterial buildPartial() {
        CipherMaterial result = new CipherMaterial(this);
        if (bitField0 != 0) { buildPartial0(result); }
        this.onBuilt();
        return result;
      }

      private void buildPartial0(CipherMaterial result) {
        int from_bitField0_ = bitField0;
        if (((from_bitField0_ & 0x00000001) != 0)) {
          result.publickKeyCipherDEK_ = publickKeyCipherDEK_;
        }
        if (((from_bitField0_ & 0x00000002) != 0)) {
          result.iV_ = iV_;
        }
        if (((from_bitField0_ & 0x00000004) != 0)) {
          result.tEECipherDEK_ = tEECipherDEK_;
        }
        if (((from_bitField0_ & 0x00000008) != 0)) {
          result.kMSCipherDEK_ = kMSCipherDEK_;
        }
        if (((from_bitField0_ & 0x00000010) != 0)) {
          result.sECipherDEK_ = sECipherDEK_;
        }
        if (((from_bitField0_ & 0x00000020) != 0)) {
          result.sha256DEK_ = sha256DEK_;
        }
        if (((from_bitField0_ & 0x00000040) != 0)) {
          result.hmac_ = hmac_;
        }

      }

      @Override
      public Builder mergeFrom(
          Message other) {
        if (other instanceof CipherMaterial) {
          return mergeFrom((CipherMaterial)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      public Builder mergeFrom(CipherMaterial other) {
        if (other == CipherMaterial.getDefaultInstance()) return this;
        if (other.getPublickKeyCipherDEK() != ByteString.EMPTY) {
          setPublickKeyCipherDEK(other.getPublickKeyCipherDEK());
        }
        if (other.getIV() != ByteString.EMPTY) {
          setIV(other.getIV());
        }
        if (other.getTEECipherDEK() != ByteString.EMPTY) {
          setTEECipherDEK(other.getTEECipherDEK());
        }
        if (other.getKMSCipherDEK() != ByteString.EMPTY) {
          setKMSCipherDEK(other.getKMSCipherDEK());
        }
        if (other.getSECipherDEK() != ByteString.EMPTY) {
          setSECipherDEK(other.getSECipherDEK());
        }
        if (other.getSha256DEK() != ByteString.EMPTY) {
          setSha256DEK(other.getSha256DEK());
        }
        if (other.getHmac() != 0) {
          setHmac(other.getHmac());
        }
        mergeUnknownFields(other.getUnknownFields());
        onChanged();
        return this;
      }

      @Override
      public final boolean isInitialized() {
        return true;
      }

    }
    private ByteString publickKeyCipherDEK_;
    public ByteString getPublickKeyCipherDEK() {
      return publickKeyCipherDEK_;
    }

    private ByteString iV_;
    public ByteString getIV() {
      return iV_;
    }

    private ByteString tEECipherDEK_;
    public ByteString getTEECipherDEK() {
      return tEECipherDEK_;
    }

    private ByteString kMSCipherDEK_;
    public ByteString getKMSCipherDEK() {
      return kMSCipherDEK_;
    }

    private ByteString sECipherDEK_;
    public ByteString getSECipherDEK() {
      return sECipherDEK_;
    }

    private ByteString sha256DEK_;
    public ByteString getSha256DEK() {
      return sha256DEK_;
    }

    private int hmac_;
    public int getHmac() {
      return hmac_;
    }

    private byte memoizedIsInitialized;
    @Override
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized == 1) return true;
      if (isInitialized == 0) return false;

      memoizedIsInitialized = 1;
      return true;
    }

    @Override
    public void writeTo(CodedOutputStream output)
                        throws IOException {
      if (!publickKeyCipherDEK_.isEmpty()) {
        output.writeBytes(1, publickKeyCipherDEK_);
      }
      if (!iV_.isEmpty()) {
        output.writeBytes(2, iV_);
      }
      if (!tEECipherDEK_.isEmpty()) {
        output.writeBytes(3, tEECipherDEK_);
      }
      if (!kMSCipherDEK_.isEmpty()) {
        output.writeBytes(4, kMSCipherDEK_);
      }
      if (!sECipherDEK_.isEmpty()) {
        output.writeBytes(5, sECipherDEK_);
      }
      if (!sha256DEK_.isEmpty()) {
        output.writeBytes(6, sha256DEK_);
      }
      if (hmac_ != 0) {
        output.writeInt32(7, hmac_);
      }
      getUnknownFields().writeTo(output);
    }

    @Override
    public int getSerializedSize() {
      int size = memoizedSize;
      if (size != -1) return size;

      size = 0;
      if (!publickKeyCipherDEK_.isEmpty()) {
        size += CodedOutputStream
          .computeBytesSize(1, publickKeyCipherDEK_);
      }
      if (!iV_.isEmpty()) {
        size += CodedOutputStream
          .computeBytesSize(2, iV_);
      }
      if (!tEECipherDEK_.isEmpty()) {
        size += CodedOutputStream
          .computeBytesSize(3, tEECipherDEK_);
      }
      if (!kMSCipherDEK_.isEmpty()) {
        size += CodedOutputStream
          .computeBytesSize(4, kMSCipherDEK_);
      }
      if (!sECipherDEK_.isEmpty()) {
        size += CodedOutputStream
          .computeBytesSize(5, sECipherDEK_);
      }
      if (!sha256DEK_.isEmpty()) {
        size += CodedOutputStream
          .computeBytesSize(6, sha256DEK_);
      }
      if (hmac_ != 0) {
        size += CodedOutputStream
          .computeInt32Size(7, hmac_);
      }
      size += getUnknownFields().getSerializedSize();
      memoizedSize = size;
      return size;
    }

    @Override
    public boolean equals(final Object obj) {
      if (obj == this) {
       return true;
      }
      if (!(obj instanceof CipherMaterial)) {
        return super.equals(obj);
      }
      CipherMaterial other = (CipherMaterial) obj;

      if (!getPublickKeyCipherDEK()
          .equals(other.getPublickKeyCipherDEK())) return false;
      if (!getIV()
          .equals(other.getIV())) return false;
      if (!getTEECipherDEK()
          .equals(other.getTEECipherDEK())) return false;
      if (!getKMSCipherDEK()
          .equals(other.getKMSCipherDEK())) return false;
      if (!getSECipherDEK()
          .equals(other.getSECipherDEK())) return false;
      if (!getSha256DEK()
          .equals(other.getSha256DEK())) return false;
      if (getHmac()
          != other.getHmac()) return false;
      if (!getUnknownFields().equals(other.getUnknownFields())) return false;
      return true;
    }

    @Override
    public int hashCode() {
      if (memoizedHashCode != 0) {
        return memoizedHashCode;
      }
      int hash = 41;
      hash = (19 * hash) + getDescriptor().hashCode();
      hash = (37 * hash) + 1;
      hash = (53 * hash) + getPublickKeyCipherDEK().hashCode();
      hash = (37 * hash) + 2;
      hash = (53 * hash) + getIV().hashCode();
      hash = (37 * hash) + 3;
      hash = (53 * hash) + getTEECipherDEK().hashCode();
      hash = (37 * hash) + 4;
      hash = (53 * hash) + getKMSCipherDEK().hashCode();
      hash = (37 * hash) + 5;
      hash = (53 * hash) + getSECipherDEK().hashCode();
      hash = (37 * hash) + 6;
      hash = (53 * hash) + getSha256DEK().hashCode();
      hash = (37 * hash) + 7;
      hash = (53 * hash) + getHmac();
      hash = (29 * hash) + getUnknownFields().hashCode();
      memoizedHashCode = hash;
      return hash;
    }

    public static CipherMaterial parseFrom(byte[] data) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }

    @Override
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder() {
      return DEFAULT_INSTANCE.toBuilder();
    }

    @Override
    public Builder toBuilder() {
      return this == DEFAULT_INSTANCE
          ? new Builder() : new Builder().mergeFrom(this);
    }

    @Override
    protected Builder newBuilderForType(
        GeneratedMessageV3.BuilderParent parent) {
      Builder builder = new Builder(parent);
      return builder;
    }

    /**
     * Returns the default instance of this message type.
     *
     * @return The default instance of this message type.
     */
    public static CipherMaterial getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static final CipherMaterial DEFAULT_INSTANCE;
    static {
      DEFAULT_INSTANCE = new CipherMaterial();
    }

    public static final Descriptors.Descriptor
    getDescriptor() {
      return AndesCryptoKitProto.getCipherMaterialDescriptor();
    }

    private static final Parser<CipherMaterial>
        PARSER = new AbstractParser<CipherMaterial>() {
      @Override
      public CipherMaterial parsePartialFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        Builder builder = newBuilder();
        try {
          builder.mergeFrom(input, extensionRegistry);
        } catch (InvalidProtocolBufferException e) {
          throw e.setUnfinishedMessage(builder.buildPartial());
        } catch (UninitializedMessageException e) {
          throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
        } catch (IOException e) {
          throw new InvalidProtocolBufferException(e)
              .setUnfinishedMessage(builder.buildPartial());
        }
        return builder.buildPartial();
      }
    };

    @Override
    public Parser<CipherMaterial> getParserForType() {
      return PARSER;
    }

    @Override
    public CipherMaterial getDefaultInstanceForType() {
      return DEFAULT_INSTANCE;
    }

    @Override
    protected GeneratedMessageV3.FieldAccessorTable
        internalGetFieldAccessorTable() {
      return AndesCryptoKitProto.getFieldAccessorTable()
          .ensureFieldAccessorsInitialized(
              CipherMaterial.class, Builder.class);
    }


  }

  private static Descriptors.FileDescriptor fileDescriptor;

	static {
    fileDescriptor = Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(new String[]{""}, new Descriptors.FileDescriptor[0]);
  }

  private static final Descriptors.Descriptor
      cipherMaterialDescriptor = (Descriptors.Descriptor)getDescriptor().getMessageTypes().get(0);

  static Descriptors.Descriptor getCipherMaterialDescriptor() {
		return cipherMaterialDescriptor;
	}

	static GeneratedMessageV3.FieldAccessorTable getFieldAccessorTable() {
		return fieldAccessorTable;
	}

  private static final GeneratedMessageV3.FieldAccessorTable
      fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(cipherMaterialDescriptor,new String[] {"", "", "", "", "", "", ""});

	public static Descriptors.FileDescriptor getDescriptor() {
		return fileDescriptor;
	}

  // The version-2 cipher material that ServiceBasedSGX builds and reads, with its parts. The generated code above
  // holds only CipherMaterial; these messages are written from SGX's calls on the same protobuf wire format.

  /** A data key wrapped for one side (the server's RSA key or the client's key). */
  private abstract static class WrappedKey {
    final ByteString encryptedKey;

    WrappedKey(ByteString encryptedKey) {
      this.encryptedKey = encryptedKey;
    }

    public ByteString getEncryptedKey() {
      return encryptedKey;
    }

    public ByteString toByteString() {
      return encode(output -> {
        if (!encryptedKey.isEmpty()) output.writeBytes(1, encryptedKey);
      });
    }

    static ByteString readKey(ByteString data) throws IOException {
      CodedInputStream input = data.newCodedInput();
      ByteString key = ByteString.EMPTY;
      for (int tag = input.readTag(); tag != 0; tag = input.readTag()) {
        if (tag == 10) {
          key = input.readBytes();
        } else {
          input.skipField(tag);
        }
      }
      return key;
    }
  }

  public static final class ServerMaterial extends WrappedKey {
    private ServerMaterial(ByteString encryptedKey) {
      super(encryptedKey);
    }

    public static Builder newBuilder() {
      return new Builder();
    }

    public static final class Builder {
      private ByteString encryptedKey = ByteString.EMPTY;

      public Builder setEncryptedKey(ByteString value) {
        if (value == null) { throw new NullPointerException(); }
        encryptedKey = value;
        return this;
      }

      public ServerMaterial build() {
        return new ServerMaterial(encryptedKey);
      }
    }
  }

  public static final class ClientMaterial extends WrappedKey {
    private ClientMaterial(ByteString encryptedKey) {
      super(encryptedKey);
    }

    public static Builder newBuilder() {
      return new Builder();
    }

    public static final class Builder {
      private ByteString encryptedKey = ByteString.EMPTY;

      public Builder setEncryptedKey(ByteString value) {
        if (value == null) { throw new NullPointerException(); }
        encryptedKey = value;
        return this;
      }

      public ClientMaterial build() {
        return new ClientMaterial(encryptedKey);
      }
    }
  }

  /** The server's attestation of the device: the nonce sent and the result code it answers (0 = attested). */
  public static final class RemoteAttestation {
    private final ByteString nonce;
    private final int resultCode;

    private RemoteAttestation(ByteString nonce, int resultCode) {
      this.nonce = nonce;
      this.resultCode = resultCode;
    }

    public int getResultCode() {
      return resultCode;
    }

    public static Builder newBuilder() {
      return new Builder();
    }

    ByteString toByteString() {
      return encode(output -> {
        if (!nonce.isEmpty()) output.writeBytes(1, nonce);
        if (resultCode != 0) output.writeInt32(2, resultCode);
      });
    }

    static RemoteAttestation parseFrom(ByteString data) throws IOException {
      CodedInputStream input = data.newCodedInput();
      Builder builder = newBuilder();
      for (int tag = input.readTag(); tag != 0; tag = input.readTag()) {
        if (tag == 10) {
          builder.setNonce(input.readBytes());
        } else if (tag == 16) {
          builder.resultCode = input.readInt32();
        } else {
          input.skipField(tag);
        }
      }
      return builder.build();
    }

    public static final class Builder {
      private ByteString nonce = ByteString.EMPTY;
      private int resultCode;

      public Builder setNonce(ByteString value) {
        if (value == null) { throw new NullPointerException(); }
        nonce = value;
        return this;
      }

      public RemoteAttestation build() {
        return new RemoteAttestation(nonce, resultCode);
      }
    }
  }

  public static final class CipherMaterialV2 {
    private final ByteString randomBytes;
    private final ServerMaterial serverMaterial;
    private final ClientMaterial clientMaterial;
    private final boolean sequenceCheck;
    private final RemoteAttestation remoteAttestation;
    private final ByteString transMaterial;

    private CipherMaterialV2(Builder builder) {
      randomBytes = builder.randomBytes;
      serverMaterial = builder.serverMaterial;
      clientMaterial = builder.clientMaterial;
      sequenceCheck = builder.sequenceCheck;
      remoteAttestation = builder.remoteAttestation;
      transMaterial = builder.transMaterial;
    }

    public ClientMaterial getClientMaterial() {
      return clientMaterial;
    }

    public RemoteAttestation getRemoteAttestation() {
      return remoteAttestation;
    }

    public ByteString getTransMaterial() {
      return transMaterial;
    }

    public static Builder newBuilder() {
      return new Builder();
    }

    public Builder toBuilder() {
      Builder builder = new Builder();
      builder.randomBytes = randomBytes;
      builder.serverMaterial = serverMaterial;
      builder.clientMaterial = clientMaterial;
      builder.sequenceCheck = sequenceCheck;
      builder.remoteAttestation = remoteAttestation;
      builder.transMaterial = transMaterial;
      return builder;
    }

    public byte[] toByteArray() {
      return encode(output -> {
        if (!randomBytes.isEmpty()) output.writeBytes(1, randomBytes);
        output.writeBytes(2, serverMaterial.toByteString());
        output.writeBytes(3, clientMaterial.toByteString());
        if (sequenceCheck) output.writeBool(4, true);
        output.writeBytes(5, remoteAttestation.toByteString());
        if (!transMaterial.isEmpty()) output.writeBytes(6, transMaterial);
      }).toByteArray();
    }

    public static CipherMaterialV2 parseFrom(byte[] data) throws IOException {
      if (data == null) {
        throw new InvalidProtocolBufferException("no cipher material");
      }
      CodedInputStream input = CodedInputStream.newInstance(data);
      Builder builder = newBuilder();
      for (int tag = input.readTag(); tag != 0; tag = input.readTag()) {
        switch (tag) {
          case 10: builder.setRandomBytes(input.readBytes()); break;
          case 18: builder.setServerMaterial(new ServerMaterial(WrappedKey.readKey(input.readBytes()))); break;
          case 26: builder.setClientMaterial(new ClientMaterial(WrappedKey.readKey(input.readBytes()))); break;
          case 32: builder.setSequenceCheck(input.readBool()); break;
          case 42: builder.setRemoteAttestation(RemoteAttestation.parseFrom(input.readBytes())); break;
          case 50: builder.transMaterial = input.readBytes(); break;
          default: input.skipField(tag);
        }
      }
      return builder.build();
    }

    public static final class Builder {
      private ByteString randomBytes = ByteString.EMPTY;
      private ServerMaterial serverMaterial = ServerMaterial.newBuilder().build();
      private ClientMaterial clientMaterial = ClientMaterial.newBuilder().build();
      private boolean sequenceCheck;
      private RemoteAttestation remoteAttestation = RemoteAttestation.newBuilder().build();
      private ByteString transMaterial = ByteString.EMPTY;

      public Builder setRandomBytes(ByteString value) {
        if (value == null) { throw new NullPointerException(); }
        randomBytes = value;
        return this;
      }

      public Builder setServerMaterial(ServerMaterial value) {
        if (value == null) { throw new NullPointerException(); }
        serverMaterial = value;
        return this;
      }

      public Builder setClientMaterial(ClientMaterial value) {
        if (value == null) { throw new NullPointerException(); }
        clientMaterial = value;
        return this;
      }

      public Builder setSequenceCheck(boolean value) {
        sequenceCheck = value;
        return this;
      }

      public Builder setRemoteAttestation(RemoteAttestation value) {
        if (value == null) { throw new NullPointerException(); }
        remoteAttestation = value;
        return this;
      }

      public CipherMaterialV2 build() {
        return new CipherMaterialV2(this);
      }
    }
  }

  private interface FieldWriter {
    void write(CodedOutputStream output) throws IOException;
  }

  private static ByteString encode(FieldWriter writer) {
    try {
      ByteString.Output bytes = ByteString.newOutput();
      CodedOutputStream output = CodedOutputStream.newInstance(bytes);
      writer.write(output);
      output.flush();
      return bytes.toByteString();
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }
}
