/*
 * Holds the collection and upload settings, seeded from the DEFAULT constants and changed through
 * the nested Builder. It answers two filter questions: whether a field name passes the privacy
 * whitelist, and whether an event name has an allowed prefix. Fields are public and mutable, so
 * values can also be set directly without the Builder.
 */
package cn.melbenex.sdk.export;

import android.text.TextUtils;
import android.util.Pair;

public class AgaConfig {
	public static final String NOT_CORE_EVENT = "NOT_CORE_EVENT";
	/**
	 * Written as seconds times 1000: 30 * 1000 = 30000, and 2 * 60 * 1000 = 120000.
	 */
	public static final int DEFAULT_HIGH_PRIORITY_SEND_INTERVAL = 30 * 1000;
	public static final int DEFAULT_LOW_PRIORITY_SEND_INTERVAL = 2 * 60 * 1000;
	public static final int DEFAULT_RETRY_COUNT = 1;
	public static final int DEFAULT_MAX_UPLOAD_COUNT = 50;
	public static final int DEFAULT_HEART_BEAT_INTERVAL = 2 * 60 * 1000;
	public static final int DEFAULT_UPLOAD_TIME = 30 * 1000;

	public static final int DEFAULT_MAX_STORE_SIZE = 10000;
	public static final int DEFAULT_LOG_FLUSH_INTERVAL = 10 * 1000;
	public static final int DEFAULT_DATABASE_EXPIRE_DAYS = 7;

	/**
	 * Built-in prefixes accepted by isEventPrefixValid whatever whiteEventPrefixArr holds.
	 */
	public static final String[] WHITE_EVENT_PREFIX_ARR = {"game.", "client.", "sdk."};

	public boolean uploadInternalEvents = false;

	/**
	 * A null or empty whitePrivacyFields lets every field pass; otherwise only an exact match
	 * does. TextUtils.equals also lets a null field match a null entry.
	 */
	public boolean isFieldInWhiteList(String field) {
		if (whitePrivacyFields == null || whitePrivacyFields.length == 0) {
			return true;
		}
		for (String item : whitePrivacyFields) {
			if (TextUtils.equals(item, field)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Null or empty names fail. Built-in prefixes are tried first, then the custom list, so
	 * game.start passes and custom.click passes only if whiteEventPrefixArr holds custom. or a
	 * shorter prefix of it.
	 */
	public boolean isEventPrefixValid(String e) {
		if (TextUtils.isEmpty(e)) {
			return false;
		}

		for (String prefix : WHITE_EVENT_PREFIX_ARR) {
			if (e.startsWith(prefix)) {
				return true;
			}
		}

		int length = whiteEventPrefixArr != null ? whiteEventPrefixArr.length : 0;
		if (length > 0) {

			for (String whiteListPrefix : whiteEventPrefixArr) {
				if (e.startsWith(whiteListPrefix)) {
					return true;
				}
			}
		}
		return false;
	}


	public int heartTime = DEFAULT_HEART_BEAT_INTERVAL;
	public int uploadTime = DEFAULT_UPLOAD_TIME;
	public int retryCount = DEFAULT_RETRY_COUNT;
	public int maxUploadCount = DEFAULT_MAX_UPLOAD_COUNT;
	/**
	 * Null or empty means no privacy filtering, as isFieldInWhiteList shows.
	 */
	public String[] whitePrivacyFields = null;

	public int maxStoreSize = DEFAULT_MAX_STORE_SIZE;
	public int expire = DEFAULT_DATABASE_EXPIRE_DAYS;
	public boolean debuggable;
	public String apiServer = "http://collector.example/client/";

	/**
	 * Alias and bytes as given to Builder.setCAData; null until set.
	 */
	public Pair<String, byte[]> caData;

	public String[] whiteEventPrefixArr = null;

	public boolean gpsEnable = false;

	public static class Builder {
		/**
		 * build returns this same object, so setters called after build keep changing the config
		 * already handed out, and one Builder never yields two independent configs.
		 */
		private AgaConfig mConfig = new AgaConfig();

		public Builder debuggable(boolean debuggable) {
			mConfig.debuggable = debuggable;
			return this;
		}


		/**
		 * 设置心跳时间间隔
		 *
		 * @param time 间隔时间
		 * @return Builder
		 */
		public Builder setHeartTime(Integer time) {
			// The Integer argument is unboxed, so passing null throws NullPointerException; the
			// same holds for every Integer setter below.
			mConfig.heartTime = time;
			return this;
		}

		/**
		 * 设置日志发送时间间隔
		 *
		 * @param time 间隔时间
		 * @return Builder
		 */
		public Builder setUploadTime(Integer time) {
			mConfig.uploadTime = time;
			return this;
		}

		/**
		 * 网络失败重试次数
		 *
		 * @param count 重试次数
		 * @return Builder
		 */
		public Builder setRetryCount(Integer count) {
			mConfig.retryCount = count;
			return this;
		}

		/**
		 * 设置单次日志上报数量上限
		 *
		 * @param count 单次上传最大数量
		 * @return Builder
		 */
		public Builder setMaxUpload(Integer count) {
			mConfig.maxUploadCount = count;
			return this;
		}

		/**
		 * 是否上报内置事件
		 *
		 * @param uploadInternalEvents true上报内置事件，false不上报内部事件，默认false
		 * @return Builder
		 */
		public Builder setUploadInternalEventsEnable(boolean uploadInternalEvents) {
			mConfig.uploadInternalEvents = uploadInternalEvents;
			return this;
		}

		/**
		 * 设置日志隐私字段白名单,默认null表示不过滤隐私字段,[], null 都表示不过滤,至少设置一个值才过滤
		 *
		 * @param whitePrivacyFields 隐私字段白名单
		 * @return Builder
		 */
		public Builder setWhitePrivacyFields(String[] whitePrivacyFields) {
			mConfig.whitePrivacyFields = whitePrivacyFields;
			return this;
		}

		/**
		 * 设置本地日志库最大的存储条数
		 *
		 * @param size 最大存储条数
		 * @return Builder
		 */
		public Builder setMaxStoreSize(Integer size) {
			mConfig.maxStoreSize = size;
			return this;
		}

		/**
		 * 设置本地日志库存储过期天数,默认7天
		 *
		 * @param expire 过期天数
		 * @return Builder
		 */
		public Builder setExpire(Integer expire) {
			mConfig.expire = expire;
			return this;
		}

		/**
		 * 设置日志服务器地址
		 *
		 * @param apiServer AGA结构数据采集端点地址
		 * @return Builder
		 */
		public Builder setAgaApiServer(String apiServer) {
			mConfig.apiServer = apiServer;
			return this;
		}

		/**
		 * 设置根证书对
		 *
		 * @param alias alias
		 * @param data  data
		 * @return Builder
		 */
		public Builder setCAData(String alias, byte[] data) {
			mConfig.caData = new Pair<>(alias, data);
			return this;
		}

		/**
		 * 设置事件前缀白名单
		 *
		 * @param whiteEventPrefixArr whiteEventPrefixArr
		 * @return Builder
		 */
		public Builder setWhiteEventPrefixArr(String[] whiteEventPrefixArr) {
			mConfig.whiteEventPrefixArr = whiteEventPrefixArr;
			return this;
		}

		/**
		 * 设置是否启用GPS,默认不启用
		 *
		 * @param gpsEnable true为启用，false不启用
		 * @return Builder
		 */
		public Builder setGpsEnable(boolean gpsEnable) {
			mConfig.gpsEnable = gpsEnable;
			return this;
		}

		public AgaConfig build() {
			return mConfig;
		}
	}
}
