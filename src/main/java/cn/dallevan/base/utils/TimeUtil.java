/*
 * Formats epoch milliseconds with one SimpleDateFormat per thread, which avoids sharing the
 * formatter across threads and avoids creating a new one on every call. Each call reapplies the
 * requested pattern to that thread's instance before formatting.
 */
package cn.dallevan.base.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期格式化工具，每个线程复用一个SimpleDateFormat。
 */
public class TimeUtil {
	private final static String TAG = "date#TimeUtil";
	private static ThreadLocal<SimpleDateFormat> sSimpleDateFormatThreadLocal;

	static {
		sSimpleDateFormatThreadLocal = new ThreadLocal<SimpleDateFormat>();
	}

	public static String formatDate(long time, String format) {
		return getSimpleDateFormat(format).format(new Date(time));
	}

	public static SimpleDateFormat getSimpleDateFormat(String format) {
		SimpleDateFormat sSimpleDateFormat = null;

		sSimpleDateFormat = sSimpleDateFormatThreadLocal.get();
		if (sSimpleDateFormat == null) {
			sSimpleDateFormat = new SimpleDateFormat();
			sSimpleDateFormatThreadLocal.set(sSimpleDateFormat);
		}

		// The returned formatter belongs to the calling thread, and a later call on that thread
		// changes its pattern.
		sSimpleDateFormat.applyPattern(format);
		return sSimpleDateFormat;
	}
}
