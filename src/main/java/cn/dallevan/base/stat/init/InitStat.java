/*
 * Reports SDK initialization as statistics, using static state shared by all calls. start sends a
 * start event and records the time. reportResult sends one result event with duration,
 * duplicate-call counts, network type and failure reasons, then clears the per-attempt state. The
 * expected order is start, optionally startChannel and addReason, then reportResult; after a
 * success, hasInit turns later starts into no-ops.
 */
package cn.dallevan.base.stat.init;

import android.text.TextUtils;

import cn.dallevan.base.log.BizStat;
import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.utils.NetworkUtil;

/**
 * 在正常初始化道路上,统计以下数据: 成功失败,总耗时,重复调用次数,渠道耗时, 在异常初始化道路上,统计以下数据: 重复调用次数,触刷次数
 */
public class InitStat {
	private static final String logTag = "stat#init";
	private static long startTime;
	private static boolean isActive;
	private static int dupCount; // 重复调用次数

	private static long channelStartTime;
	private static int channelDupCount; // 渠道初始化重复调用次数

	private static boolean hasInit;
	private static StringBuilder reasons = new StringBuilder();

	public static void start(boolean activeInit) {
		// After a successful report every later start is ignored; a failed report clears hasInit
		// so initialization can be timed again.
		if (hasInit) {
			LogHelper.w(logTag + " >> invokeStat has init, return!");
			return;
		} else {
			// A nonzero startTime means an attempt is still open; a second start only counts as a
			// duplicate and keeps the first time.
			if (startTime > 0) {
				LogHelper.w(logTag + " >> invokeStat initting, is duplicate and return!");
				dupCount += 1;
				return;
			}

			// Also clears reasons, so reasons added before start are dropped.
			reset();
			isActive = activeInit;
			startTime = System.currentTimeMillis();
			LogHelper.d(logTag + " >> stat START_INIT, isActive:" + activeInit);
			LogHelper.stat(BizStat.START_INIT).addExtra("isActive", String.valueOf(activeInit)).reportStat();
		}
	}

	public static void startChannel() {
		if (hasInit) {
			LogHelper.w(logTag + " >> chInvokeStat has init, return!");
			return;
		} else {
			// 正常道路打点规则
			if (channelStartTime > 0) {
				LogHelper.w(logTag + " >> chInvokeStat is initing, return!");
				channelDupCount += 1;
				return;
			}

			LogHelper.d(logTag + " >> stat START_CHANNEL_INIT");
			channelStartTime = System.currentTimeMillis();
			LogHelper.stat(BizStat.START_CHANNEL_INIT).reportStat();
		}
	}

	public static void reportSuccess() {
		reportResult(true, 0, null);
	}

	public static void reportResult(boolean succ, int code, String msg) {
		String isBrush = null;
		// A result with no open attempt, or after a success, is still reported but tagged with
		// both values, for example beginTime=0;hasInit=false.
		if (startTime == 0 || hasInit) {
			LogHelper.w(logTag + " >> resultStat, state err return, beginTime:" + startTime + ", hasInit:" + hasInit);
			// 上报触刷异常统计
			isBrush = "beginTime=" + startTime + ";hasInit=" + hasInit;
		}

		long now = System.currentTimeMillis();
		// Example: start at 1000 ms and result at 1350 ms give costTime 350; without a start it is
		// 0.
		long costTime = startTime > 0 ? now - startTime : 0;
		long chCostTime = channelStartTime > 0 ? now - channelStartTime : 0;
		LogHelper.StatBuilder stat = LogHelper.stat(BizStat.INIT)
				.addExtra("isActive", String.valueOf(isActive))
				.addExtra("costTime", String.valueOf(costTime))
				.addExtra("chCostTime", String.valueOf(chCostTime))
				.addExtra("dupCount", String.valueOf(dupCount))
				.addExtra("dupChCount", String.valueOf(channelDupCount))
				.addExtra("netType", NetworkUtil.getNetworkType().getName())
				.addExtra("isBrush", isBrush)
				.addExtra("code", String.valueOf(code));
		if (succ) {
			LogHelper.d(logTag + " >> resultStat INIT, success, isActive:" + isActive + ", costTime:" + costTime + ", dupCount:" + dupCount + ", isBrush:"
					+ isBrush);
			stat.markSuccess();
		} else {
			// The message is appended last, so with earlier reasons a and b and msg c the reason
			// sent is a|b|c|.
			addReason(msg);
			String allReason = getReason();
			stat.addExtra("reason", allReason).markFail();
			LogHelper.w(
					logTag + " >> resultStat INIT, failed, isActive:" + isActive + ", costTime:" + costTime + ", dupCount:" + dupCount + ", code:" + code + " , msg:"
							+ allReason + ", isBrush:" + isBrush + ", net:" + NetworkUtil.getNetworkType().getName());
		}
		stat.reportStat();

		// hasInit takes the outcome before reset, which never clears it.
		hasInit = succ;
		// 重置
		reset();
	}

	public static void addReason(String reason) {
		if (TextUtils.isEmpty(reason)) {
			return;
		}
		reasons.append(reason).append("|");
	}

	private static String getReason() {
		return reasons.toString();
	}

	private static void reset() {
		startTime = 0;
		isActive = false;
		dupCount = 0;
		channelStartTime = 0;
		channelDupCount = 0;
		reasons = new StringBuilder();
	}
}
