/*
 * Holds one H5 page popup configuration as Gson reads it from JSON. Each field carries @Expose and
 * @SerializedName, so a Gson that requires @Expose still maps it. Nothing is validated: an absent
 * key leaves the int fields at 0 and the references at null.
 */
package cn.dallevan.ftimpl.login.h5page;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class H5PageConfigItem {

	/**
	 * Read from the key dispayTimes exactly as written; the serialized name, not the field name,
	 * decides the mapping.
	 */
	@Expose
	@SerializedName("dispayTimes")
	private int displayTimes;
	
	@Expose
	@SerializedName("matchLevel")
	private int matchLevel;
	
	@Expose
	@SerializedName("pageClose")
	private int pageCloseFlag;
	
	@Expose
	@SerializedName("configId")
	private String configId;
	
	@Expose
	@SerializedName("configUrl")
	private String configUrl;
	
	@Expose
	@SerializedName("configValue")
	private Map<String, String> configValueMap;
	
	/**
	 * Mapped from the key type; it has a getter but no setter, so only deserialization sets it.
	 */
	@Expose
	@SerializedName("type")
	private int popupType;

	public int getDisplayTimes() {
		return displayTimes;
	}

	public void setDisplayTimes(int displayTimes) {
		this.displayTimes = displayTimes;
	}

	public String getConfigId() {
		return configId;
	}

	public void setConfigId(String configId) {
		this.configId = configId;
	}

	public String getConfigUrl() {
		return configUrl;
	}

	public void setConfigUrl(String configUrl) {
		this.configUrl = configUrl;
	}

	public Map<String, String> getConfigValueMap() {
		return configValueMap;
	}

	public void setConfigValueMap(Map<String, String> configValueMap) {
		this.configValueMap = configValueMap;
	}

	public int getMatchLevel() {
		return matchLevel;
	}

	public void setMatchLevel(int matchLevel) {
		this.matchLevel = matchLevel;
	}

	public int getPageCloseFlag() {
		return pageCloseFlag;
	}

	public void setPageCloseFlag(int pageCloseFlag) {
		this.pageCloseFlag = pageCloseFlag;
	}

	public int getPopupType() {
		return popupType;
	}

	/**
	 * The printed labels are m-prefixed and match neither the field names nor the JSON keys.
	 */
	@Override
	public String toString() {
		return "H5PageConfigItem{" +
				"mDispayTimes=" + displayTimes +
				", mMatchLevel=" + matchLevel +
				", mPageCloseFlag=" + pageCloseFlag +
				", mConfigId='" + configId + '\'' +
				", mConfigUrl='" + configUrl + '\'' +
				", mConfigValueMap=" + configValueMap +
				", mPopupType=" + popupType +
				'}';
	}
}
