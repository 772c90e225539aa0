/*
 * Holds the extra data kept with one schedule as a single JSON value: a category, picture strings,
 * a countdown, a uuid and cid pair, and two lists of integer day offsets for deleted and done
 * occurrences. Gson maps each field through its SerializedName key, and toJson builds the string
 * form. Android parceling reuses Java serialization by writing the whole object as one
 * Serializable.
 */
package com.draverix.calendar.scheduledata;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.feedback.GsonProvider;

public class Extension implements Parcelable, Serializable {

    @SerializedName("category")
    public String category;

    /**
     * The lists start empty rather than null, so callers such as Schedule can add to them without
     * a null check.
     */
    @SerializedName("pics")
    public List<String> pics = new ArrayList<>();

    @SerializedName("countdown")
    public int countdown;

    @SerializedName("sUUID")
    public String uuid;

    @SerializedName("sCID")
    public long cid;

    /**
     * Holds day offsets from the schedule start, filled by Schedule.markDeleted; doneList holds
     * the same kind of offset, filled by Schedule.markDone.
     */
    @SerializedName("delete")
    public List<Integer> deleteList = new ArrayList<>();

    @SerializedName("done")
    public List<Integer> doneList = new ArrayList<>();

    public String getCategory() {
        return category;
    }

    public int getCountdown() {
        return countdown;
    }

    public List<Integer> getDeleteList() {
        return deleteList;
    }

    public List<Integer> getDoneList() {
        return doneList;
    }

    public List<String> getPics() {
        return pics;
    }

    public long getCid() {
        return cid;
    }

    public String getUuid() {
        return uuid;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCountdown(int countdown) {
        this.countdown = countdown;
    }

    public void setDeleteList(List<Integer> deleteList) {
        this.deleteList = deleteList;
    }

    public void setDoneList(List<Integer> doneList) {
        this.doneList = doneList;
    }

    public void setPics(List<String> pics) {
        this.pics = pics;
    }

    public void setCid(long cid) {
        this.cid = cid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    // an unset cid (0) is left out of the JSON
    public String toJson() {
        // Builds a tree first so the key can be dropped before the string is made. The sCID lookup
        // expects the Gson in use to write that key, which default Gson settings always do for a
        // primitive long.
        JsonElement jsonElement = GsonProvider.getGson().toJsonTree(this);
        if (jsonElement.getAsJsonObject().get("sCID").getAsLong() == 0L) {
            jsonElement.getAsJsonObject().remove("sCID");
        }
        return jsonElement.toString();
    }

    /**
     * Reads back exactly what writeToParcel wrote, so both sides must keep using Serializable for
     * the cast to hold.
     */
    public static final Parcelable.Creator<Extension> CREATOR = new Parcelable.Creator<Extension>() {
        public Extension createFromParcel(Parcel source) {
            return (Extension) source.readSerializable();
        }

        public Extension[] newArray(int size) {
            return new Extension[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
    }

}
