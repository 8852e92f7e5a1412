/*
 * Holds one activity window as parsed by Gson, with its type, name, titles, start and end times
 * and a list of ActRule items. It can be sent as a Parcelable, where the Parcel constructor must
 * read fields in the exact order writeToParcel writes them, and it can be deep-copied through
 * clone or copy.
 */
package cn.dallevan.ftimpl.actwindow.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ActWindow implements Parcelable,Cloneable{
    @SerializedName("type")
    @Expose
    public String type;

    @SerializedName("name")
    @Expose
    public String name;

    @SerializedName("tabTitle")
    @Expose
    public String tabTitle;

    @SerializedName("pageTitle")
    @Expose
    public String pageTitle;

    @SerializedName("startTime")
    @Expose
    public long startTime;

    @SerializedName("endTime")
    @Expose
    public long endTime;


    @SerializedName("items")
    @Expose
    public List<ActRule> items = new ArrayList<ActRule>();

    public ActWindow() {
    }

    /**
     * Mirrors writeToParcel: four strings, two longs, then the ActRule list; a field added to only
     * one side shifts every later read.
     */
    protected ActWindow(Parcel in) {
        this.type = in.readString();
        this.name = in.readString();
        this.tabTitle = in.readString();
        this.pageTitle = in.readString();
        this.startTime = in.readLong();
        this.endTime = in.readLong();
        this.items = in.createTypedArrayList(ActRule.CREATOR);
    }

    public static final Creator<ActWindow> CREATOR = new Creator<ActWindow>() {
        @Override
        public ActWindow createFromParcel(Parcel source) {
            return new ActWindow(source);
        }

        @Override
        public ActWindow[] newArray(int size) {
            return new ActWindow[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.type);
        dest.writeString(this.name);
        dest.writeString(this.tabTitle);
        dest.writeString(this.pageTitle);
        dest.writeLong(this.startTime);
        dest.writeLong(this.endTime);
        dest.writeTypedList(this.items);
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // Delegates to copy instead of Object.clone, so the result never shares the items list
        // with this object.
        return copy();
    }

    protected ActWindow copy(){
        ActWindow config = new ActWindow();
        config.name = this.name;
        config.tabTitle = this.tabTitle;
        config.pageTitle = this.pageTitle;
        config.startTime = this.startTime;
        config.endTime = this.endTime;
        config.type = this.type;
        // A null or empty source list leaves the copy with its own empty list; otherwise each rule
        // is copied, so edits to the copy's rules don't reach this object.
        if(null != this.items && !this.items.isEmpty()){
            for(ActRule rule:this.items){
                config.items.add(rule.copy());
            }
        }
        return config;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
