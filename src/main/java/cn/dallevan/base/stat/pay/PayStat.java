/*
 * Sends pay statistics under the remote pay event: either a plain success marker, or a failure
 * carrying the network type and error details read from the pay parameters.
 */
package cn.dallevan.base.stat.pay;

import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.log.channel.ChannelBizStat;
import cn.dallevan.base.param.SDKParams;
import cn.dallevan.base.utils.NetworkUtil;

public class PayStat {
    private static final String payTag = "stat#pay";

    public static void reportRemotePay() {
        //仅仅表示远程到其他渠道进行支付了  不需要统计时间
        LogHelper.stat(ChannelBizStat.REMOTE_PAY_TECH).markSuccess().reportStat();
    }

    public static void reportChannelPayFailed(SDKParams params) {
        // Defaults used when params is null: this message, subCode -1, empty subMsg and no
        // extInfo.
        String errMsg = "pay params is null!";
        int subCode = -1;
        String subMsg = "";
        String extraInfo = null;
        // Otherwise each value comes from params, with the same defaults passed to get, and
        // extInfo is the string form of params.
        if (null != params) {
            errMsg = params.get("payFailedMsg", "");
            subCode = params.get("subCode", Integer.valueOf(-1)).intValue();
            subMsg = params.get("subMsg", "");
            extraInfo = params.toString();
        }

        // String.valueOf turns a null message into the text null, so the reason extra is never
        // absent.
        LogHelper.stat(ChannelBizStat.REMOTE_PAY_TECH).addExtra("netType", NetworkUtil.getNetworkType().getName())
                .addExtra("reason", String.valueOf(errMsg)).addExtra("subCode", String.valueOf(subCode)).addExtra("subMsg", subMsg)
                .addExtra("extInfo", extraInfo).markFail().reportStat();

        LogHelper.w(payTag, "channelPayFailed errMsg:" + errMsg + ", subCode:" + subCode + ", subMsg:" + subMsg);
    }
}
