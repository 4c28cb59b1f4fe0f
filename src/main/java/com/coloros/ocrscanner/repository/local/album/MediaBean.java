/*
 * Describes one media file by its display name, absolute path, parent folder name and size, plus a
 * mutable selection flag. equals and hashCode use the four file properties and leave out the flag,
 * so two beans for the same file are equal whatever their selection state. Changing one of those
 * four properties while a bean is a HashSet member or a HashMap key leaves it stored under its old
 * hash.
 */
package com.coloros.ocrscanner.repository.local.album;

import java.io.Serializable;
import java.util.Objects;

public class MediaBean implements Serializable {

    /**
     * Java serialization checks this value, so bumping it makes earlier serialized instances
     * unreadable.
     */
    private static final long serialVersionUID = 1L;
    /**
     * 文件名
     */
    private String mDisplayName;
    /**
     * 文件绝对路径
     */
    private String mAbsolutePath;
    /**
     * 文件所在文件夹名
     */
    private String mParentDirName;
    /**
     * 图片大小
     */
    private int mFileSize;

    /**
     * This flag defaults to false and can be changed only through setSelected; it plays no part in
     * equality.
     */
    private boolean mIsSelected;

    public MediaBean(String displayName, String absolutePath, String parentDirName, int fileSize) {
        mDisplayName = displayName;
        mAbsolutePath = absolutePath;
        mParentDirName = parentDirName;
        mFileSize = fileSize;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing getClass means a subclass instance is never equal to a plain MediaBean, even
        // with identical fields.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        MediaBean mediaBean = (MediaBean) o;
        // Objects.equals makes two null names, paths or folder names count as equal.
        return mFileSize == mediaBean.mFileSize && Objects.equals(mDisplayName, mediaBean.mDisplayName)
                && Objects.equals(mAbsolutePath, mediaBean.mAbsolutePath)
                && Objects.equals(mParentDirName, mediaBean.mParentDirName);
    }

    public String getAbsolutePath() {
        return mAbsolutePath;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public int getFileSize() {
        return mFileSize;
    }

    public String getParentDirName() {
        return mParentDirName;
    }

    @Override
    public int hashCode() {
        // selection state is not part of equals, so it stays out of the hash as well
        return Objects.hash(mDisplayName, mAbsolutePath, mParentDirName, mFileSize);
    }

    public boolean isSelected() {
        return mIsSelected;
    }

    public void setAbsolutePath(String absolutePath) {
        mAbsolutePath = absolutePath;
    }

    public void setDisplayName(String displayName) {
        mDisplayName = displayName;
    }

    public void setFileSize(int fileSize) {
        mFileSize = fileSize;
    }

    public void setParentDirName(String parentDirName) {
        mParentDirName = parentDirName;
    }

    public void setSelected(boolean selected) {
        mIsSelected = selected;
    }
}
