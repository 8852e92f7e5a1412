package cn.melbenex.sdk.utils;

import cn.dallevan.base.utils.TimeUtil;

import java.util.Date;

public class DateUtil {

    /**
     * In the device's time zone, e.g. format(date, "yyyy-MM-dd HH:mm:ss").
     */
    public static String format(Date date, String pattern) {
        return TimeUtil.formatDate(date.getTime(), pattern);
    }
}
