/*
 * Throttles clicks app-wide by reporting whether the previous call came within SPACE_TIME
 * milliseconds.
 */
package cn.dallevan.base.utils;

public class NoDoubleClickUtils {
    private static long lastClickTime;
    //两次点击按钮之间的点击间隔不能少于1000毫秒
    private static final int SPACE_TIME = 1000;

    public synchronized static boolean isDoubleClick() {
        long currentTime = System.currentTimeMillis();
        boolean isClick2;
        if (currentTime - lastClickTime <= SPACE_TIME) {
            isClick2 = true;
        } else {
            isClick2 = false;
        }
        // Updated even on a rejected call, so taps arriving every 900 ms all stay blocked.
        lastClickTime = currentTime;
        return isClick2;
    }
}
