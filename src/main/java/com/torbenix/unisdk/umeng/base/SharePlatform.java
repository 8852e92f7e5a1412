/*
 * Parcelable description of one share-board entry: a platform string plus an optional label,
 * keyword and icon strings, which are used to build the custom buttons.
 */
package com.torbenix.unisdk.umeng.base;

import android.os.Parcel;
import android.os.Parcelable;

public class SharePlatform implements Parcelable {
    private String mShowWord;
    private String mKeyword;
    private String mIcon;
    private String mGrayIcon;
    private String mPlatform;

    public SharePlatform(String showWord, String keyword, String icon, String grayIcon,
                         String platform) {
        this.mShowWord = showWord;
        this.mKeyword = keyword;
        this.mIcon = icon;
        this.mGrayIcon = grayIcon;
        // Records the platform as "custom" whatever is passed, which the board click handler
        // treats as a button that shares by itself.
        this.mPlatform = "custom";
    }

    /**
     * Leaves the label, keyword and icons null; used for entries that name only a platform.
     */
    public SharePlatform(String platform) {
        this.mPlatform = platform;
    }

    public String getShowWord() {
        return mShowWord;
    }

    public String getKeyword() {
        return mKeyword;
    }

    public String getIcon() {
        return mIcon;
    }

    public String getGrayIcon() {
        return mGrayIcon;
    }

    public String getPlatform() {
        return mPlatform;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mShowWord);
        dest.writeString(this.mKeyword);
        dest.writeString(this.mIcon);
        dest.writeString(this.mGrayIcon);
        dest.writeString(this.mPlatform);
    }

    protected SharePlatform(Parcel in) {
        this.mShowWord = in.readString();
        this.mKeyword = in.readString();
        this.mIcon = in.readString();
        this.mGrayIcon = in.readString();
        this.mPlatform = in.readString();
    }

    public static final Parcelable.Creator<SharePlatform> CREATOR = new Parcelable.Creator<SharePlatform>() {
        @Override
        public SharePlatform createFromParcel(Parcel source) {
            return new SharePlatform(source);
        }

        @Override
        public SharePlatform[] newArray(int size) {
            return new SharePlatform[size];
        }
    };
}
