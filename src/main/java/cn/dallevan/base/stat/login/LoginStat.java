/*
 * Measures login as two nested timed stages: the local one started by startLogin and the channel
 * one by startChannelLogin. Each result is reported with its duration, duplicate-start counts and
 * an isBrush mark for results that arrive without a matching start. reportChannelResult saves the
 * channel cost and extra string in static fields that the later reportLoginResult includes. Only
 * reportLoginResult resets state, so the channel report must come first to be counted.
 * trackDupLogin counts logins repeated in quick bursts for the same final report.
 */
package cn.dallevan.base.stat.login;

import cn.dallevan.base.log.BizStat;
import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.log.channel.ChannelBizStat;
import cn.dallevan.base.utils.NetworkUtil;

/**
 * 在正常登录道路上,统计一下数据: 成功失败数,跳转登录总耗时,哪些渠道重复调用多个登录的耗时是多少, 渠道耗时等 在异常登录道路上,统计以下数据: 重复登录次数和耗时,触刷次数
 */
public class LoginStat {
	private static final String logTag = "stat#login";

	//go层记录的登录开始时间
	private static long localLoginStartTime;
	//渠道层记录的登录开始时间和耗时
	private static long channelLoginStartTime, channelCostTime;

	//本次登录流程中调用次数(表示go层登录是否重复调用)
	private static int dsDupCount;
	//本次登录流程中调用次数(表示渠道层登录是否重复调用)
	private static int channelDupCount;

	private static String channelEx;
	private static boolean isBrush;

	//间隔内重复调用登录的次数、最近一次间隔耗时和上次记录时间
	private static int dupLoginSuccCount;
	private static long avgDupLoginCost, lastDupLoginTime;

	private static int dupLoginIntervalMs = 1000;

	private static int subCode = -1;
	private static String subMsg = "";

	private LogHelper.StatBuilder pendingStat;

	//记录本次登录流程中go层登录开始时间
	public static void startLogin() {
		// A second start before a result only counts a duplicate; the first start clears earlier
		// state and records the time.
		if (localLoginStartTime > 0) {
			LogHelper.w(logTag + " >> invokeDsLogin call, is duplicate and return!");
			dsDupCount += 1;
		} else {
			reset();
			localLoginStartTime = System.currentTimeMillis();
			LogHelper.d(logTag + " >> invokeDsLogin add stat FT_LOCAL_LOGIN");
			LogHelper.statSucc(BizStat.FT_LOCAL_LOGIN);
		}
		//调用startLogin必须调用startChannelLogin
		startChannelLogin();
	}

	//记录本次登录流程中渠道层登录开始时间
	public static void startChannelLogin() {
		if (channelLoginStartTime > 0) {
			LogHelper.w(logTag + " >> invokeChLogin call, is duplicate and return!");
			channelDupCount += 1;
		} else {
			channelLoginStartTime = System.currentTimeMillis();
			LogHelper.d(logTag + " >> invokeChLogin add stat LOCAL_LOGIN");
			LogHelper.statSucc(ChannelBizStat.LOCAL_LOGIN_TECH);
		}
	}

	//上报用户调用渠道层登录,成功消息
	public static void reportChannelLogin(String chEx) {
		reportChannelResult(true, 0, null, chEx);
	}

	//上报用户调用渠道层登录,成功或者失败消息
	public static void reportChannelResult(boolean succ, int code, String msg, String chEx) {
		// isBrush stays true until reportLoginResult resets it, so the final report carries the
		// mark too.
		if (channelLoginStartTime == 0) {
			// 未开始渠道登录就收到结果,记为触刷
			isBrush = true;
		}

		LoginStat.channelEx = chEx;
		// Kept for the final report; nothing is reset here, so a second channel result overwrites
		// the cost with the later one.
		channelCostTime = channelLoginStartTime > 0 ? System.currentTimeMillis() - channelLoginStartTime : 0;
		LogHelper.StatBuilder stat = LogHelper.stat(ChannelBizStat.REMOTE_LOGIN_TECH)
				.addExtra("chCostTime", String.valueOf(channelCostTime))
				.addExtra("chDupCount", String.valueOf(channelDupCount))
				.addExtra("chEx", channelEx)
				.addExtra("code", String.valueOf(code))
				.addExtra("netType", NetworkUtil.getNetworkType().getName())
				.addExtra("isBrush", String.valueOf(isBrush));
		if (succ) {
			LogHelper.d(logTag + " >> chLoginResult REMOTE_LOGIN, success, costTime:" + channelCostTime + ", chDupCount:" + channelDupCount
					+ ", sIsBrush:" + isBrush);
			stat.markSuccess();
		} else {
			LogHelper.d(logTag + " >> chLoginResult REMOTE_LOGIN, failed, costTime:" + channelCostTime + ", chDupCount:" + channelDupCount
					+ ", sIsBrush:" + isBrush + ", code:" + code + " , msg:" + msg);
			stat.addExtra("reason", msg).markFail();
		}
		stat.reportStat();
	}


	/**
	 * 异常登录流程中,调用登录只需要使用该方法,上报次数和耗时
	 */
	public static void trackDupLogin() {
		long now = System.currentTimeMillis();
		// Right after reset lastDupLoginTime is 0, so the first call's gap is the whole clock
		// value and only opens a window.
		long currCost = now - lastDupLoginTime;
		// Example: calls at t, t+300 and t+800 give a count of 2 and leave avgDupLoginCost at 800,
		// because the window start stays at t until a gap over 1000 ms moves it; the field holds
		// the latest gap.
		if (currCost <= dupLoginIntervalMs) {
			avgDupLoginCost = currCost;
			dupLoginSuccCount += 1;
		} else {
			lastDupLoginTime = now;
		}

		//重复调用登录,不需要记录其他信息
		reportChannelLogin("");
	}

	public static void reportLoginSuccess() {
		reportLoginResult(true, 0, null);
	}

	public static void reportLoginResult(boolean succ, int code, String msg) {
		// A result with no local start is marked isBrush, and its costTime is 0.
		if (localLoginStartTime == 0) {
			isBrush = true;
		}
		long costTime = localLoginStartTime > 0 ? System.currentTimeMillis() - localLoginStartTime : 0;
		LogHelper.StatBuilder stat = LogHelper.stat(BizStat.FT_REMOTE_LOGIN)
				.addExtra("costTime", String.valueOf(costTime))
				.addExtra("dsDupCount", String.valueOf(dsDupCount))
				.addExtra("chDupCount", String.valueOf(channelDupCount))
				.addExtra("isBrush", String.valueOf(isBrush))
				.addExtra("chCostTime", String.valueOf(channelCostTime))
				.addExtra("chEx", channelEx)
				.addExtra("dupLoginSuccCount", String.valueOf(dupLoginSuccCount))
				.addExtra("avgDupLoginCost", String.valueOf(avgDupLoginCost))
				.addExtra("netType", NetworkUtil.getNetworkType().getName())
				.addExtra("code", String.valueOf(code));

		if (succ) {
			LogHelper.d(logTag + " >> dsLoginResult FT_REMOTE_LOGIN, success, costTime:" + costTime + ", dupCount:" + dsDupCount + ", sIsBrush:" + isBrush);
			stat.markSuccess();
		} else {
			// Sub-error fields are sent only on failure and are cleared by the reset below.
			stat.addExtra("reason", msg);

			stat.addExtra("subCode", String.valueOf(subCode));
			stat.addExtra("subMsg", subMsg);

			LogHelper.w(logTag + " >> dsLoginResult FT_REMOTE_LOGIN, failed, costTime:" + costTime + ", dupCount:" + dsDupCount + ", sIsBrush:" + isBrush
					+ ", code:" + code + " , msg:" + msg + ", subCode:" + subCode + ", desc:" + subMsg);
			stat.markFail();
		}
		// 上报
		stat.reportStat();

		// 重置
		reset();
	}

	/**
	 * Must be called before reportLoginResult to be included, since that call resets these fields
	 * to -1 and empty.
	 */
	public static void setSubError(int code, String msg){
		subCode = code;
		subMsg = msg;
	}

	private static void reset() {
		// Returns every per-attempt field to its initial value; dupLoginIntervalMs is left as it
		// is.
		localLoginStartTime = 0;
		channelLoginStartTime = 0;
		channelCostTime = 0;

		dsDupCount = 0;
		channelDupCount = 0;
		dupLoginSuccCount = 0;
		lastDupLoginTime = 0;
		avgDupLoginCost = 0;

		channelEx = null;
		isBrush = false;

		subCode = -1;
		subMsg = "";
	}
}
