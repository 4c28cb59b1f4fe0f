/*
 * Holds one scanned page picture: its image path, a label that starts out equal to the path,
 * recognized text, an index that starts at -1, and a float array of corner values. clone gives the
 * copy its own corners array, while the strings are shared. The Parcelable support writes path,
 * label, corners, index and text in that order, and the parcel constructor reads them back in the
 * same order.
 */
package com.coloros.ocrscanner.repository.local.document;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.Objects;

public class DocumentPicModel implements Cloneable, Parcelable {
    /**
     * Android calls this to rebuild an instance from a parcel through the protected parcel
     * constructor, or to size an array of instances.
     */
    public static final Parcelable.Creator<DocumentPicModel> CREATOR = new Parcelable.Creator<DocumentPicModel>() {
        @Override
        public DocumentPicModel createFromParcel(Parcel source) {
            return new DocumentPicModel(source);
        }

        @Override
        public DocumentPicModel[] newArray(int size) {
            return new DocumentPicModel[size];
        }
    };

    /**
     * Length of the array allocated by the constructor and by clone, and the number of entries
     * clone copies from the current corners.
     */
    private static final int CORNER_COUNT = 8;
    private static final int HASH_PRIME = 31;

    private String text;
    private String path;
    private String label;
    private int index;
    private float[] corners;

    /**
     * constructor
     *
     * @param path image path
     */
    public DocumentPicModel(String path) {
        this.path = path;
        this.label = this.path;
        this.corners = new float[CORNER_COUNT];
        // -1 marks an index that has not been assigned yet.
        this.index = -1;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // super.clone copies fields shallowly, so the next two lines replace corners with a fresh
        // array, so that edits to the copy's corners do not reach the original.
        DocumentPicModel co = (DocumentPicModel) super.clone();
        co.setCorners(new float[CORNER_COUNT]);
        System.arraycopy(corners, 0, co.getCorners(), 0, CORNER_COUNT);
        return co;
    }

    public String getText() {
        return text;
    }

    public String getLabel() {
        return label;
    }

    public int getIndex() {
        return index;
    }

    public String getPath() {
        return path;
    }

    @Override
    public int hashCode() {
        // Combines path, label and index, then mixes in the contents of corners; text is left out,
        // so models that differ only in text hash alike.
        return Objects.hash(path, label, index) * HASH_PRIME + Arrays.hashCode(corners);
    }

    public float[] getCorners() {
        return corners;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setCorners(float[] corners) {
        this.corners = corners;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the reads in the parcel constructor, or fields come back
        // swapped.
        dest.writeString(this.path);
        dest.writeString(this.label);
        dest.writeFloatArray(this.corners);
        dest.writeInt(this.index);
        dest.writeString(this.text);
    }

    protected DocumentPicModel(Parcel in) {
        this.path = in.readString();
        this.label = in.readString();
        this.corners = in.createFloatArray();
        this.index = in.readInt();
        this.text = in.readString();
    }
}
