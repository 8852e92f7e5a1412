/*
 * Implemented by enums such as ChannelBizStat, which map each constant to its two codes.
 */
package cn.dallevan.base.log;

/**
 * 一条统计的业务id和业务类型
 */
public interface IStatData {
    int getBizId();

    int getBizType();
}
