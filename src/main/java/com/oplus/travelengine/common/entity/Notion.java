/*
 * Holds a titled item with a description, an intent string, image strings, a list of suggested
 * Actions, one final Action and a free-form extras map, and moves it across processes through
 * Parcel. writeToParcel sets the field order, and the Parcel constructor and readFromParcel read
 * the fields back in exactly that order. A field added to one of the three must be added at the
 * same place in all three.
 */
package com.oplus.travelengine.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Notion implements Parcelable {

    private long createdDate;
    private String title;
    private String subTitle;
    private String description;
    private String intent;
    private List<String> images;
    private List<Action> suggestActions;
    private Action finalAction;
    private Map<String, Object> extras;

    public Notion() {
    }

    /**
     * Rebuilds the object from a parcel: a list written as null by writeStringList or
     * writeTypedList comes back null, and finalAction is rebuilt through Action's class loader.
     */
    protected Notion(Parcel in) {
        createdDate = in.readLong();
        title = in.readString();
        subTitle = in.readString();
        description = in.readString();
        intent = in.readString();
        images = in.createStringArrayList();
        suggestActions = in.createTypedArrayList(Action.CREATOR);
        finalAction = in.readParcelable(Action.class.getClassLoader());
        // extras always becomes a new HashMap filled by readMap, whatever Map type the sender
        // held.
        extras = new HashMap<>();
        in.readMap(extras, getClass().getClassLoader());
    }

    public static final Creator<Notion> CREATOR = new Creator<Notion>() {
        @Override
        public Notion createFromParcel(Parcel in) {
            return new Notion(in);
        }

        @Override
        public Notion[] newArray(int size) {
            return new Notion[size];
        }
    };

    public long getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(long createdDate) {
        this.createdDate = createdDate;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getIntent() {
        return intent;
    }

    public void setIntent(String intent) {
        this.intent = intent;
    }

    /**
     * The getters return the stored list or map itself, not a copy, so a caller's changes show in
     * this Notion.
     */
    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    public List<Action> getSuggestActions() {
        return suggestActions;
    }

    public void setSuggestActions(List<Action> suggestActions) {
        this.suggestActions = suggestActions;
    }

    public Action getFinalAction() {
        return finalAction;
    }

    public void setFinalAction(Action finalAction) {
        this.finalAction = finalAction;
    }

    public Map<String, Object> getExtras() {
        return extras;
    }

    public void setExtras(Map<String, Object> extras) {
        this.extras = extras;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Each extras value must be a type that Parcel can write, or writeMap fails with a
     * RuntimeException; the lists and the map are written as they stand.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(createdDate);
        dest.writeString(title);
        dest.writeString(subTitle);
        dest.writeString(description);
        dest.writeString(intent);
        dest.writeStringList(images);
        dest.writeTypedList(suggestActions);
        dest.writeParcelable(finalAction, flags);
        dest.writeMap(extras);
    }

    /**
     * Refills this instance in place with the same read order as the Parcel constructor, replacing
     * extras with a fresh HashMap.
     */
    public void readFromParcel(Parcel source) {
        this.createdDate = source.readLong();
        this.title = source.readString();
        this.subTitle = source.readString();
        this.description = source.readString();
        this.intent = source.readString();
        this.images = source.createStringArrayList();
        this.suggestActions = source.createTypedArrayList(Action.CREATOR);
        this.finalAction = source.readParcelable(Action.class.getClassLoader());
        this.extras = new HashMap<>();
        source.readMap(this.extras, this.getClass().getClassLoader());
    }
}
