/*
 * Carries a vertical seek bar's progress value through view state saving and restoring, on top of
 * the base view state. writeToParcel writes the superclass state and then mSaveProgress. The
 * Parcel constructor reads them back in that same order, so any new field must go at the same
 * position in both. CREATOR rebuilds instances from a parcel through that private constructor.
 */
package com.garberex.appcompat.seekbar;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

class COUIVerticalSeekBar$SavedState extends View.BaseSavedState
{
    int mSaveProgress;

    public static final Parcelable.Creator<COUIVerticalSeekBar$SavedState> CREATOR = new Parcelable.Creator<COUIVerticalSeekBar$SavedState>()
        {

            public COUIVerticalSeekBar$SavedState createFromParcel(Parcel in)
            {
                return new COUIVerticalSeekBar$SavedState(in);
            }

            public COUIVerticalSeekBar$SavedState[] newArray(int size)
            {
                return new COUIVerticalSeekBar$SavedState[size];
            }
        };

    COUIVerticalSeekBar$SavedState(Parcelable superState)
    {
        super(superState);
    }

    /**
     * Constructor called from {@link #CREATOR}
     */
    private COUIVerticalSeekBar$SavedState(Parcel in)
    {
        super(in);
        mSaveProgress = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
        dest.writeInt(mSaveProgress);
    }
}
