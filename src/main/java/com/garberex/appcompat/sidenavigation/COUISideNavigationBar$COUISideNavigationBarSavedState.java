/*
 * Keeps a side navigation bar's edit flag and two drawer state ints across view state saving and
 * restoring. writeToParcel writes the superclass state, then the edit flag as 1 or 0, then the
 * implicit drawer state, then the explicit one. Both parcel constructors read in exactly that
 * order, so reordering either side would swap the two drawer values. CREATOR uses the constructor
 * that takes this class's own class loader.
 */
package com.garberex.appcompat.sidenavigation;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

class COUISideNavigationBar$COUISideNavigationBarSavedState extends View.BaseSavedState {

    public boolean mIsEditState;
    public int mExplicitDrawerState;
    public int mImplicitDrawerState;

    COUISideNavigationBar$COUISideNavigationBarSavedState(Parcelable superState) {
        super(superState);
    }

    public COUISideNavigationBar$COUISideNavigationBarSavedState(Parcel parcel) {
        super(parcel);
        // Any nonzero int restores as true, matching the 1 or 0 that writeToParcel writes.
        mIsEditState = parcel.readInt() != 0;
        mImplicitDrawerState = parcel.readInt();
        mExplicitDrawerState = parcel.readInt();
    }

    /**
     * Does the same reads as the one-argument constructor; the loader is passed to the superclass
     * for its own state.
     */
    public COUISideNavigationBar$COUISideNavigationBarSavedState(Parcel parcel, ClassLoader loader) {
        super(parcel, loader);
        mIsEditState = parcel.readInt() != 0;
        mImplicitDrawerState = parcel.readInt();
        mExplicitDrawerState = parcel.readInt();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flag) {
        super.writeToParcel(parcel, flag);
        parcel.writeInt(mIsEditState ? 1 : 0);
        parcel.writeInt(mImplicitDrawerState);
        parcel.writeInt(mExplicitDrawerState);
    }

    @Override
    public String toString() {
        // The identity hash in hex lets separate instances be told apart in debug output.
        return "COUISideNavigationBarSavedState { " +
                Integer.toHexString(System.identityHashCode(this)) +
                " IsEditStat=" + mIsEditState +
                " ImplicitDrawerState=" + mImplicitDrawerState +
                " ExplicitDrawerState=" + mExplicitDrawerState +
                " }";
    }

    public static final Parcelable.Creator<COUISideNavigationBar$COUISideNavigationBarSavedState> CREATOR = new Creator<COUISideNavigationBar$COUISideNavigationBarSavedState>() {
        @Override
        public COUISideNavigationBar$COUISideNavigationBarSavedState createFromParcel(Parcel source) {
            return new COUISideNavigationBar$COUISideNavigationBarSavedState(source, COUISideNavigationBar$COUISideNavigationBarSavedState.class.getClassLoader());
        }

        @Override
        public COUISideNavigationBar$COUISideNavigationBarSavedState[] newArray(int size) {
            return new COUISideNavigationBar$COUISideNavigationBarSavedState[size];
        }
    };

}
