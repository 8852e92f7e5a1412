/*
 * Holds the parsed result of an award call: a result code and message plus the resulting award
 * status and name. It has no nested objects, so reading it back from a Parcel needs only the int,
 * string, int, string order that writeToParcel uses.
 */
package cn.dallevan.ftimpl.actwindow.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AwardResult implements Parcelable,Cloneable{
    /**
     * The Java name differs from the JSON key, so look for code rather than resultCode in
     * payloads; resultMessage likewise maps to message.
     */
    @SerializedName("code")
    @Expose
    public int resultCode;
    @SerializedName("message")
    @Expose
    public String resultMessage;
    @SerializedName("awardStatus")
    @Expose
    public int awardStatus;
    @SerializedName("awardName")
    @Expose
    public String awardName;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.resultCode);
        dest.writeString(this.resultMessage);
        dest.writeInt(this.awardStatus);
        dest.writeString(this.awardName);
    }

    public AwardResult() {
    }

    protected AwardResult(Parcel in) {
        this.resultCode = in.readInt();
        this.resultMessage = in.readString();
        this.awardStatus = in.readInt();
        this.awardName = in.readString();
    }

    public static final Creator<AwardResult> CREATOR = new Creator<AwardResult>() {
        @Override
        public AwardResult createFromParcel(Parcel source) {
            return new AwardResult(source);
        }

        @Override
        public AwardResult[] newArray(int size) {
            return new AwardResult[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

}
