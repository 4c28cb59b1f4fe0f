package com.oplus.travelengine.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

/** An action of a notion, named by its ActionType. */
public class Action implements Parcelable {
    private String action;

    public Action() {
    }

    protected Action(Parcel in) {
        action = in.readString();
    }

    public static final Creator<Action> CREATOR = new Creator<Action>() {
        @Override
        public Action createFromParcel(Parcel in) {
            return new Action(in);
        }

        @Override
        public Action[] newArray(int size) {
            return new Action[size];
        }
    };

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(action);
    }
}
