/*
 * Appends map entries to a URL as a query string, encoding each key and value as UTF-8 and joining
 * the pairs as key=value with "&", in map iteration order.
 */
package cn.dallevan.base.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class UrlUtils {
	/**
	 * 对URL添加查询参数
	 * 
	 * @param url
	 *            URL
	 * @param params
	 *            参数列表
	 * @return 添加了参数的URL
	 */
	public static String appendQuery(String url, Map<String, String> params) {
		// A null or empty map returns the URL unchanged.
		if (params == null || params.size() == 0) {
			return url;
		}
		StringBuffer paramBuf = new StringBuffer();
		boolean firstParam = true;
		for (String key : params.keySet()) {
			if (firstParam) {
				firstParam = false;
			} else {
				paramBuf.append("&");
			}
			try {
				paramBuf.append(URLEncoder.encode(key, "UTF-8"));
				paramBuf.append("=");
				paramBuf.append(URLEncoder.encode(params.get(key), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		String paramStr = paramBuf.toString();
		if (!StringUtil.isEmpty(paramStr)) {
			StringBuilder urlBuf = new StringBuilder();
			urlBuf.append(url);
			if (url.indexOf("?") == -1) {
				urlBuf.append("?");
			} else if (url.contains("=")) {
				urlBuf.append("&");
			}
			urlBuf.append(paramStr);
			return urlBuf.toString();
		} else {
			return url;
		}
	}
}
