/*
 * Each constant pairs a BizType with a six-digit business id, and getBizType returns that
 * BizType's code rather than the enum, so callers get plain ints; e.g. REMOTE_PAY_TECH gives 2 and
 * 202003.
 */
package cn.dallevan.base.log.channel;

import cn.dallevan.base.log.BizType;
import cn.dallevan.base.log.IStatData;

/**
 * 渠道层登录、支付的技术统计
 */
public enum ChannelBizStat implements IStatData {
    LOCAL_LOGIN_TECH(BizType.LOCAL, 201001), //调用渠道登录
    REMOTE_LOGIN_TECH(BizType.REMOTE, 201003), //渠道登录结果
    REMOTE_PAY_TECH(BizType.REMOTE, 202003); //渠道支付结果

    private final BizType bizType;
    private final int bizId;

    ChannelBizStat(BizType bizType, int bizId) {
        this.bizType = bizType;
        this.bizId = bizId;
    }

    @Override
    public int getBizType() {
        return bizType.getCode();
    }

    @Override
    public int getBizId() {
        return bizId;
    }
}
