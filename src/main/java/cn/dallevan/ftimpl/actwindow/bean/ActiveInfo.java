/*
 * Describes one activity as parsed by Gson: id, name, description, begin and end times, and its
 * ActiveRule list. The Parcel constructor reads the fields in the order writeToParcel writes them
 * (int, two strings, two longs, then the rule list), and isEmpty tells whether the object carries
 * any identity.
 */
package cn.dallevan.ftimpl.actwindow.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ActiveInfo implements Parcelable,Cloneable{
    @SerializedName("activeId")
    @Expose
    public int activeId;
    @SerializedName("activeName")
    @Expose
    public String activeName;
    @SerializedName("activeDesc")
    @Expose
    public String activeDesc;
    @SerializedName("activeBeginTime")
    @Expose
    public long activeBeginTime;
    @SerializedName("activeEndTime")
    @Expose
    public long activeEndTime;
    @SerializedName("activeRules")
    @Expose
    public List<ActiveRule> activeRules = new ArrayList<ActiveRule>();

    public ActiveInfo() {
    }

    protected ActiveInfo(Parcel in) {
        this.activeId = in.readInt();
        this.activeName = in.readString();
        this.activeDesc = in.readString();
        this.activeBeginTime = in.readLong();
        this.activeEndTime = in.readLong();
        this.activeRules = in.createTypedArrayList(ActiveRule.CREATOR);
    }

    /**
     * True only when the name is null or empty and the id is 0; for example, id 5 with an empty
     * name is not empty, and neither is id 0 with name "x".
     */
    public boolean isEmpty() {
        return TextUtils.isEmpty(this.activeName) && (0 == this.activeId);
    }

    public static final Creator<ActiveInfo> CREATOR = new Creator<ActiveInfo>() {
        @Override
        public ActiveInfo createFromParcel(Parcel source) {
            return new ActiveInfo(source);
        }

        @Override
        public ActiveInfo[] newArray(int size) {
            return new ActiveInfo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.activeId);
        dest.writeString(this.activeName);
        dest.writeString(this.activeDesc);
        dest.writeLong(this.activeBeginTime);
        dest.writeLong(this.activeEndTime);
        dest.writeTypedList(this.activeRules);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
