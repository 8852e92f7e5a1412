/*
 * Three integer statuses for real-name, adulthood and anti-addiction, each starting at 0.
 */
package cn.dallevan.export;

public class RealNameInfo {
    public int realNameStatus = 0;
    public int adultStatus = 0;
    public int antiAddictionStatus = 0;
}
