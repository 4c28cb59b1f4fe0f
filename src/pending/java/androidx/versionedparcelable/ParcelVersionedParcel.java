/*
 * Implements VersionedParcel on an android.os.Parcel, writing each value straight to the parcel
 * and framing fields with a header of size then key. On write, startField records the header
 * position, writes a zero placeholder and the key, and the next startField or endPendingField goes
 * back and stores the field's byte length. On read, findField walks those headers from
 * readPosition toward endPosition, jumping by each stored size until it reaches the requested key.
 * createNested shares the parcel and the three caches, bounding the child reader by the current
 * position and the end of the current field.
 */
package androidx.versionedparcelable;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseIntArray;

import collection.ArrayMap;

import java.lang.reflect.Method;

class ParcelVersionedParcel extends VersionedParcel {
    /**
     * Maps each started key to the parcel position of its header, so endPendingField can write the
     * size back.
     */
    private final SparseIntArray offsetMap;
    /**
     * Key of the field whose size is still to be written; -1 means no field has been started.
     */
    private int pendingKey;
    private final Parcel parcel;
    /**
     * Key from the last header findField read; -1 before any header is read.
     */
    private int lastKey;
    private final String indent;
    private final int startPosition;
    private final int endPosition;
    /**
     * Position of the next header to read; findField advances it by each field's stored size.
     */
    private int readPosition;

    ParcelVersionedParcel(Parcel parcel) {
        // Covers the parcel from its current position up to its data size, with fresh empty
        // caches.
        this(parcel, parcel.dataPosition(), parcel.dataSize(), "", new ArrayMap<String, Method>(), new ArrayMap<String, Method>(), new ArrayMap<String, Class>());
    }

    private ParcelVersionedParcel(Parcel parcel, int start, int end, String indent, ArrayMap<String, Method> read, ArrayMap<String, Method> write, ArrayMap<String, Class> read2) {
        super(read, write, read2);
        this.offsetMap = new SparseIntArray();
        this.lastKey = -1;
        this.pendingKey = -1;
        this.parcel = parcel;
        this.startPosition = start;
        this.endPosition = end;
        this.readPosition = start;
        this.indent = indent;
    }

    @Override // androidx.versionedparcelable.VersionedParcel
    public void writeByteArray(byte[] bytes) {
        // Length -1 marks null and readByteArray maps it back to null; an empty array writes
        // length 0 and reads back as an empty array.
        if (bytes != null) {
            this.parcel.writeInt(bytes.length);
            this.parcel.writeByteArray(bytes);
        } else {
            this.parcel.writeInt(-1);
        }
    }

    @Override // androidx.versionedparcelable.VersionedParcel
    protected void writeCharSequence(CharSequence charSequence) {
        TextUtils.writeToParcel(charSequence, this.parcel, 0);
    }

    @Override // androidx.versionedparcelable.VersionedParcel
    public void writeInt(int i) {
        this.parcel.writeInt(i);
    }

    @Override // androidx.versionedparcelable.VersionedParcel
    public void writeParcelable(Parcelable parcelable) {
        this.parcel.writeParcelable(parcelable, 0);
    }

    @Override // androidx.versionedparcelable.VersionedParcel
    public void writeString(String str) {
        this.parcel.writeString(str);
    }

    @Override // androidx.versionedparcelable.VersionedParcel
    public void endPendingField() {
        int i = this.pendingKey;
        // A negative key means no field has been started, so there is no header to patch.
        if (i >= 0) {
            // go back to the field header and fill in the field's size
            int fieldStart = this.offsetMap.get(i);
            int dataPosition = this.parcel.dataPosition();
            this.parcel.setDataPosition(fieldStart);
            // With the header at 100 and the parcel now at 132, 32 is stored at 100, covering the
            // 8 header bytes plus 24 bytes of data, which is exactly the step findField adds to
            // reach the next header.
            this.parcel.writeInt(dataPosition - fieldStart);
            this.parcel.setDataPosition(dataPosition);
        }
    }

    @Override // androidx.versionedparcelable.VersionedParcel
    protected VersionedParcel createNested() {
        Parcel parcel = this.parcel;
        int dataPosition = parcel.dataPosition();
        int i = this.readPosition;
        // If this reader has not advanced past its start, the child may read to this reader's end;
        // otherwise it stops at readPosition, which findField left at the end of the field just
        // found.
        if (i == this.startPosition) {
            i = this.endPosition;
        }
        return new ParcelVersionedParcel(parcel, dataPosition, i, this.indent + "  ", this.readMethodCache, this.writeMethodCache, this.classCache);
    }

    @Override // androidx.versionedparcelable.VersionedParcel
    public boolean readBoolean() {
        // Any nonzero int reads as true; writeBoolean writes only 1 or 0.
        return this.parcel.readInt() != 0;
    }

    @Override // androidx.versionedparcelable.VersionedParcel
    public byte[] readByteArray() {
        int length = this.parcel.readInt();
        // Any negative length, including the -1 written for null, yields null.
        if (length < 0) {
            return null;
        }
        byte[] bytes = new byte[length];
        this.parcel.readByteArray(bytes);
        return bytes;
    }

    @Override // androidx.versionedparcelable.VersionedParcel
    protected CharSequence readCharSequence() {
        return (CharSequence) TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(this.parcel);
    }

    @Override // androidx.versionedparcelable.VersionedParcel
    public boolean findField(int i) {
        // skip field by field (size, key headers) until the key is found or passed
        while (this.readPosition < this.endPosition) {
            if (this.lastKey == i) {
                return true;
            }
            // Keys compare as decimal strings, so a last key of 5 sorts after a requested 40 and
            // ends the search.
            if (String.valueOf(this.lastKey).compareTo(String.valueOf(i)) > 0) {
                return false;
            }
            this.parcel.setDataPosition(this.readPosition);
            int fieldSize = this.parcel.readInt();
            // After the header is read the parcel sits at the field's data, so when the next pass
            // matches the key the caller's read starts there.
            this.lastKey = this.parcel.readInt();
            this.readPosition += fieldSize;
        }
        return this.lastKey == i;
    }

    @Override // androidx.versionedparcelable.VersionedParcel
    public int readInt() {
        return this.parcel.readInt();
    }

    @Override // androidx.versionedparcelable.VersionedParcel
    public <T extends Parcelable> T readParcelable() {
        // The Parcelable is instantiated with this class's class loader.
        return (T) this.parcel.readParcelable(getClass().getClassLoader());
    }

    @Override // androidx.versionedparcelable.VersionedParcel
    public String readString() {
        return this.parcel.readString();
    }

    @Override // androidx.versionedparcelable.VersionedParcel
    public void startField(int i) {
        // Closing the previous field first lets fields be written back to back, each patched when
        // the next one starts.
        endPendingField();
        this.pendingKey = i;
        this.offsetMap.put(i, this.parcel.dataPosition());
        // The zero is a placeholder size that endPendingField overwrites once the field's data has
        // been written.
        writeInt(0);
        writeInt(i);
    }

    @Override // androidx.versionedparcelable.VersionedParcel
    public void writeBoolean(boolean value) {
        this.parcel.writeInt(value ? 1 : 0);
    }
}
