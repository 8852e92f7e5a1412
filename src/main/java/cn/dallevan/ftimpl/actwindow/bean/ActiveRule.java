/*
 * Describes one reward rule of an activity: id, name, award status, award name and award id, and a
 * list of Prize entries. The Parcel constructor reads the fields in the order writeToParcel writes
 * them: int, string, int, string, long, then the prize list.
 */
package cn.dallevan.ftimpl.actwindow.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ActiveRule implements Parcelable,Cloneable{
    public static int STATUS_NOT_AWARDED = 0;
    public static int STATUS_AWARDED = 1;
    public static int STATUS_CLAIMED = 2;


    @SerializedName("ruleId")
    @Expose
    public int ruleId;
    @SerializedName("ruleName")
    @Expose
    public String ruleName;
    @SerializedName("awardStatus")
    @Expose
    public int awardStatus;
    @SerializedName("awardName")
    @Expose
    public String awardName;
    @SerializedName("awardId")
    @Expose
    public long awardId;
    @SerializedName("prizes")
    @Expose
    public List<Prize> prizes = new ArrayList<Prize>();

    public ActiveRule() {
    }

    /**
     * awardStatus travels as a plain int, so any value survives the round trip, including one that
     * matches none of the STATUS_ constants.
     */
    protected ActiveRule(Parcel in) {
        this.ruleId = in.readInt();
        this.ruleName = in.readString();
        this.awardStatus = in.readInt();
        this.awardName = in.readString();
        this.awardId = in.readLong();
        this.prizes = in.createTypedArrayList(Prize.CREATOR);
    }

    /**
     * Returns 0 for a null list, so callers can loop from 0 up to this count without checking
     * prizes themselves.
     */
    public int getPrizeCount(){
        return null == this.prizes ? 0 : this.prizes.size();
    }

    /**
     * The index must lie between 0 and getPrizeCount() minus 1; otherwise List.get throws
     * IndexOutOfBoundsException.
     */
    public Prize getPrize(int index){

        return this.prizes.get(index);
    }

    public static final Creator<ActiveRule> CREATOR = new Creator<ActiveRule>() {
        @Override
        public ActiveRule createFromParcel(Parcel source) {
            return new ActiveRule(source);
        }

        @Override
        public ActiveRule[] newArray(int size) {
            return new ActiveRule[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.ruleId);
        dest.writeString(this.ruleName);
        dest.writeInt(this.awardStatus);
        dest.writeString(this.awardName);
        dest.writeLong(this.awardId);
        dest.writeTypedList(this.prizes);
    }

    @Override
    public int describeContents() {
        return 0;
    }


}
