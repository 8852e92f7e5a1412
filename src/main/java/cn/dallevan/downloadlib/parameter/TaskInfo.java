/*
 * Holds one download task's id, file name, status, error code, size, downloaded bytes, speed,
 * duration and URL, and carries them across Android Parcel boundaries. writeToParcel writes the
 * nine fields in a fixed order, and the Parcel constructor reads them back in that same order, so
 * the two must always change together.
 */
package cn.dallevan.downloadlib.parameter;

import android.os.Parcel;
import android.os.Parcelable;

public class TaskInfo implements Parcelable {
	
	public long mTaskId;
	public String mFileName;
	public int mTaskStatus;
	public int mErrorCode;
	public long mFileSize;
	public long mDownloadBytes;	
	public long mDownloadSpeed;
	public long mDownloadDuration;
	public String mDownloadUrl;
	
	
	
	public int describeContents() {
		
		return 0;
	}

	
	public void writeToParcel(Parcel dest, int arg1) {
		dest.writeLong(mTaskId);
		dest.writeString(mFileName);
		dest.writeInt(mTaskStatus);
		dest.writeInt(mErrorCode);
		dest.writeLong(mFileSize);
		dest.writeLong(mDownloadBytes);
		dest.writeLong(mDownloadSpeed);
		dest.writeLong(mDownloadDuration);
		dest.writeString(mDownloadUrl);
		
	}
	
	/**
	 * Android looks up this static CREATOR to rebuild instances from a Parcel, and it hands that
	 * work to the Parcel constructor.
	 */
	public static final Parcelable.Creator<TaskInfo> CREATOR = new Parcelable.Creator<TaskInfo>() {

		
		public TaskInfo createFromParcel(Parcel source) {
			
			return new TaskInfo(source);
		}

	
		public TaskInfo[] newArray(int size) {
			
			return new TaskInfo[size];
		}
	
	};
	
	public TaskInfo(Parcel source){
		mTaskId = source.readLong();
		mFileName = source.readString();
		mTaskStatus = source.readInt();
		mErrorCode = source.readInt();
		mFileSize = source.readLong();
		mDownloadBytes = source.readLong();
		mDownloadSpeed = source.readLong();
		mDownloadDuration = source.readLong();
		mDownloadUrl = source.readString();
	}
	public TaskInfo(){}
	
}
