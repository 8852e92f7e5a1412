/*
 * Decides whether a page URL may use the JS bridge by comparing its host against a whitelist of
 * hosts. The single instance loads the list from the "urlWriteList" entry of SystemConfig's
 * primary config, a string holding a JSON array. When that yields no hosts, the built-in defaults
 * stay in force and checkUrl retries the load on each call until one succeeds. checkUrl returns
 * one of the RESULT_ codes, and NativeAppCaller proceeds only on RESULT_WHITELISTED.
 */
package cn.dallevan.ftimpl.h5;

import android.net.Uri;
import android.text.TextUtils;

import cn.dallevan.base.config.SystemConfig;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.utils.GsonUtil;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.Locale;

/**
 * 安全工具类
 *
 */
public class UrlSecurityHelper {
	private static final String TAG = "UrlSecurityHelper";

	private static UrlSecurityHelper instance = null;

	/**
	 * 已经在白名单内的域名
	 */
	public static final int RESULT_WHITELISTED  = 1;
	/**
	 * 不在白名单内的域名
	 */
	public static final int RESULT_NOT_LISTED   = 2;

	/**
	 * 被限制的网页
	 */
	public static final int RESULT_RESTRICTED   = 3;

	/**
	 * 空白地址
	 */
	public static final int RESULT_EMPTY_URL    = 4;

	/**
	 * Created on first call; the constructor makes the first load attempt.
	 */
	public static UrlSecurityHelper getInstance() {
		if (instance == null) {
			instance = new UrlSecurityHelper();
		}
		return instance;
	}

	private static boolean whiteListLoaded = false;
	private static final String[] DEFAULT_HOSTS = new String[]{"portal-one.example","portal-two.example"};
	/**
	 * Static, so it is shared by all instances. setHosts replaces it only with a non-empty array.
	 */
	private static String[] hosts = DEFAULT_HOSTS;

	private UrlSecurityHelper() {
		whiteListLoaded = loadWhiteList();
	}

	/**
	 * 获取白名单列表
	 * @return  true -> 获取成功；false -> 获取失败
	 */
	private boolean loadWhiteList() {
		String host_str = readWhiteListConfig();

		JSONArray host_array = null;
		if (!TextUtils.isEmpty(host_str)) {
			try {
				host_array = new JSONArray(host_str);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		String[] hosts = null;
		int host_count = 0;

		if (host_array != null) {
			host_count = host_array.length();
		}

		// A missing, unparsable or empty array leaves hosts null. setHosts then keeps the current
		// list, and the method returns false.
		if (host_count > 0) {
			hosts = new String[host_count];
			for (int i = 0; i < host_count; i++){
				// optString gives the string form of non-string elements. Empty entries are
				// skipped when matching.
				hosts[i] = host_array.optString(i);
			}
		}

		setHosts(hosts);

		return (host_count > 0);
	}

	/**
	 * 检查Url是否在白名单中
	 * @param urlString 需要被检查的地址
	 * @return 检查结果
	 */
	public int checkUrl(String urlString) {
		if (!whiteListLoaded) {
			whiteListLoaded = loadWhiteList();
		}

		// An empty URL is reported before any matching, and a whitelisted host wins over the
		// restricted check.
		if (TextUtils.isEmpty(urlString)) {
			return RESULT_EMPTY_URL;
		}

		if (matchesHost(urlString)) {
			return RESULT_WHITELISTED;
		}

		if (isRestrictedUrl(urlString)) {
			return RESULT_RESTRICTED;
		}

		return RESULT_NOT_LISTED;
	}

	/**
	 * 获取域名白名单列表的副本
	 */
	public String[] getHosts() {
		String[] copy = new String[hosts.length];
		System.arraycopy(hosts, 0, copy, 0, hosts.length);

		return copy;
	}

	/**
	 * 检测当前URL是否在已加载的白名单内
	 */
	private boolean matchesHost(String urlString) {
		// Only the lowercased host is compared; scheme, port and path are ignored. A URL without a
		// host never matches.
		String host = Uri.parse(urlString).getHost();
		if (TextUtils.isEmpty(host)) {
			return false;
		}

		String lowerHost = host.toLowerCase(Locale.US);
		for (String h : hosts) {
			if (TextUtils.isEmpty(h)) {
				continue;
			}
			String domain = h.toLowerCase(Locale.US);
			// A leading dot matches subdomains only: ".example.com" accepts "a.example.com" but
			// not "example.com". Without the dot, "example.com" accepts both, and the "." + domain
			// suffix keeps "badexample.com" from matching.
			if (domain.startsWith(".")) {
				if (lowerHost.endsWith(domain)) {
					return true;
				}
			} else if (lowerHost.equals(domain) || lowerHost.endsWith("." + domain)) {
				return true;
			}
		}

		return false;
	}

	private static boolean isRestrictedUrl(String urlString) {
		// 目前没有受限的地址
		return false;
	}

	private static void setHosts(String[] hs) {
		if (hs != null && hs.length > 0) {
			hosts = hs;
		}
	}

	private String readWhiteListConfig() {
		 try {
			 JsonObject config = SystemConfig.getInstance().getPrimaryConfig();
			if (config != null) {
				JsonObject config_obj = GsonUtil.toJsonObject(config.toString());
				if (config_obj != null) {
					JsonElement node = config_obj.get("urlWriteList");
					if (node != null) {
						// If the node can't be read as a string, the exception is caught and null
						// is returned, which counts as a failed load.
						String json_str = node.getAsString();
						LogHelper.d(TAG, "urlWhiteList:\n" + json_str);
						return json_str;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
