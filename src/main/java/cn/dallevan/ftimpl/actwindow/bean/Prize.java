/*
 * Holds one prize item, filled by Gson from the exposed count, iconUrl, title and description
 * fields and passed as a Parcelable. writeToParcel writes count first and then the three strings,
 * and the parcel constructor reads them back in that same order, so a change on one side must be
 * matched on the other.
 */
package cn.dallevan.ftimpl.actwindow.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One item of an award: how many, its icon, and its title and description. Parsed from JSON and
 * parcelled.
 */
public class Prize implements Parcelable {
    @SerializedName("count")
    @Expose
    public int count;
    @SerializedName("iconUrl")
    @Expose
    public String iconUrl;
    @SerializedName("title")
    @Expose
    public String title;
    @SerializedName("description")
    @Expose
    public String description;

    public Prize() {
    }

    /**
     * Reads in writeToParcel's order: the int first, then iconUrl, title and description.
     */
    protected Prize(Parcel in) {
        this.count = in.readInt();
        this.iconUrl = in.readString();
        this.title = in.readString();
        this.description = in.readString();
    }

    public static final Creator<Prize> CREATOR = new Creator<Prize>() {
        @Override
        public Prize createFromParcel(Parcel source) {
            return new Prize(source);
        }

        @Override
        public Prize[] newArray(int size) {
            return new Prize[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.count);
        dest.writeString(this.iconUrl);
        dest.writeString(this.title);
        dest.writeString(this.description);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }
}
