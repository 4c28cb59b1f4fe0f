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
}
