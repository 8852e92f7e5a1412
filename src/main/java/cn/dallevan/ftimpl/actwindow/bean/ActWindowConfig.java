/*
 * Top-level configuration holding a configCheckTime and a list of ActWindow entries, filled by
 * Gson from JSON. A Parcel round trip resets configCheckTime to 0, while copy and clone carry it
 * over and deep-copy each window through ActWindow.copy.
 */
package cn.dallevan.ftimpl.actwindow.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Class desc: 配置信息
 */
public class ActWindowConfig implements Parcelable,Cloneable{
    //配置更新检测时间
    @SerializedName("configCheckTime")
    @Expose
    public long configCheckTime;

    @SerializedName("actWindows")
    @Expose
    public List<ActWindow> actWindows = new ArrayList<ActWindow>();

    public ActWindowConfig() {

    }

    // configCheckTime is not part of the parcel
    protected ActWindowConfig(Parcel in) {
        this.actWindows = in.createTypedArrayList(ActWindow.CREATOR);
    }

    public static final Creator<ActWindowConfig> CREATOR = new Creator<ActWindowConfig>() {
        @Override
        public ActWindowConfig createFromParcel(Parcel source) {
            return new ActWindowConfig(source);
        }

        @Override
        public ActWindowConfig[] newArray(int size) {
            return new ActWindowConfig[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.actWindows);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Returns a deep copy built by copy, not a shallow Object.clone.
        return copy();
    }

    public ActWindowConfig copy(){
        ActWindowConfig config = new ActWindowConfig();
        config.configCheckTime = this.configCheckTime;
        // ActWindow.copy is protected but reachable here because both classes share a package; a
        // null or empty source list gives an empty list in the copy.
        if(null != this.actWindows && !this.actWindows.isEmpty()){
            for(ActWindow rule:this.actWindows){
                config.actWindows.add(rule.copy());
            }
        }
        return config;
    }
}
