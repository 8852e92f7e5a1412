/*
 * Holds one tab of an activity window, filled by Gson from its exposed JSON fields and passed
 * between components as a Parcelable. The parcel constructor reads the fields in exactly the order
 * writeToParcel writes them: the five strings type, name, tabTitle, url and bizId, then the ints
 * activeId and tagType, then the longs startTime and endTime. Adding or moving a field means
 * changing both in step, or every later value is read into the wrong field. copy builds a new
 * ActRule with the same nine values, sharing the string references.
 */
package cn.dallevan.ftimpl.actwindow.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One tab of an activity window: what it shows (type "native" welfare or "webview" page at url),
 * its names, the business and activity it belongs to, its tag (TagType) and when it is on (0: no
 * limit). Parsed from JSON and parcelled.
 */
public class ActRule implements Parcelable {
    @SerializedName("type")
    @Expose
    public String type;
    @SerializedName("name")
    @Expose
    public String name;
    @SerializedName("tabTitle")
    @Expose
    public String tabTitle;
    @SerializedName("url")
    @Expose
    public String url;
    @SerializedName("bizId")
    @Expose
    public String bizId;
    @SerializedName("activeId")
    @Expose
    public int activeId;
    @SerializedName("tagType")
    @Expose
    public int tagType;
    @SerializedName("startTime")
    @Expose
    public long startTime;
    @SerializedName("endTime")
    @Expose
    public long endTime;

    /**
     * Used by copy, and by Gson, which calls a no-argument constructor when one exists.
     */
    public ActRule() {
    }

    /**
     * Order must match writeToParcel field for field; a mismatch shifts every value that follows.
     */
    protected ActRule(Parcel in) {
        this.type = in.readString();
        this.name = in.readString();
        this.tabTitle = in.readString();
        this.url = in.readString();
        this.bizId = in.readString();
        this.activeId = in.readInt();
        this.tagType = in.readInt();
        this.startTime = in.readLong();
        this.endTime = in.readLong();
    }

    public ActRule copy() {
        ActRule rule = new ActRule();
        rule.type = this.type;
        rule.name = this.name;
        rule.tabTitle = this.tabTitle;
        rule.url = this.url;
        rule.bizId = this.bizId;
        rule.activeId = this.activeId;
        rule.tagType = this.tagType;
        rule.startTime = this.startTime;
        rule.endTime = this.endTime;
        return rule;
    }

    /**
     * Android looks up this public static field named CREATOR to rebuild an ActRule from a parcel.
     */
    public static final Creator<ActRule> CREATOR = new Creator<ActRule>() {
        @Override
        public ActRule createFromParcel(Parcel source) {
            return new ActRule(source);
        }

        @Override
        public ActRule[] newArray(int size) {
            return new ActRule[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.type);
        dest.writeString(this.name);
        dest.writeString(this.tabTitle);
        dest.writeString(this.url);
        dest.writeString(this.bizId);
        dest.writeInt(this.activeId);
        dest.writeInt(this.tagType);
        dest.writeLong(this.startTime);
        dest.writeLong(this.endTime);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written to the parcel, so no content flags are reported.
        return 0;
    }
}
