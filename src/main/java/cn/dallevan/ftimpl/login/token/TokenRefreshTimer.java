/*
 * Keeps a login token fresh by scheduling an exchange request ahead of expiry and rescheduling
 * after each outcome. startTimer takes its delay from computeInterval, which uses the token's
 * timeout and createTime, and records lastCheckTime. onRestart reschedules only when more than 20
 * minutes have passed since that record. exchangeToken sends a token.exchange request. On success
 * the callback stores and publishes the new token and restarts the timer; on failure it retries
 * after a minute, or stops on two specific state codes.
 */
package cn.dallevan.ftimpl.login.token;

import android.text.TextUtils;
import android.util.Log;

import cn.dallevan.base.event.EventPublisher;
import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.param.SDKParams;
import cn.dallevan.base.task.RemoteTask;
import cn.dallevan.base.task.Task;
import cn.dallevan.base.timer.DelayTimer;
import cn.dallevan.base.utils.Check;
import cn.dallevan.base.utils.persist.PersistStore;
import cn.dallevan.export.SDKEventKey;
import cn.dallevan.ftimpl.login.LoginResult;

public class TokenRefreshTimer {

	private static final String TAG = "RefreshTokenTimer#";

	/**
	 * 判断是否重新开始定时器的时间阀值.
	 */
	private static final long RESTART_THRESHOLD_MILLIS = 20 * 60 * 1000; // 20分钟

	/**
	 * 刷新时间的提前量.
	 */
	private static final long REFRESH_LEAD_SECONDS = 30 * 60; // 30分钟

	/**
	 * 换取失败后重试的间隔.
	 */
	private static final long RETRY_DELAY_MILLIS = 60 * 1000; // 1分钟

	/**
	 * token信息
	 */
	private LoginResult loginInfo;

	/**
	 * 最近检查时间戳.
	 */
	private long lastCheckTime = 0L;

	private DelayTimer tokenTimer = new DelayTimer.DefaultImpl();

	public TokenRefreshTimer(LoginResult loginInfo) {
		this.loginInfo = loginInfo;
		Check.d(null != loginInfo && loginInfo.getTimeout() > 0);
	}

	/**
	 * 必要时重新校准定时刷新token的时间轴.
	 */
	public void onRestart() {

		long currentTime = System.currentTimeMillis();
		// lastCheckTime is 0 before the first start and after stopTimer, so the interval is then
		// the whole epoch time and always exceeds the threshold.
		long lastCheckInterval = currentTime - lastCheckTime;
		// Example: a resume 25 minutes after startTimer gives 1,500,000 ms > 1,200,000 ms and
		// reschedules; a resume after 10 minutes leaves the pending exchange alone.
		boolean needResetTimer = lastCheckInterval > RESTART_THRESHOLD_MILLIS;

		LogHelper.d(TAG, "onRestart, begin!, needResetTimer:" + needResetTimer + ", lastCheckInterval:"
				+ lastCheckInterval);

		if (needResetTimer) {
			Log.d(TAG, "onRestart, now start resetTimer");
			resetTimer();
		}
	}

	private void resetTimer() {
		Log.d(TAG, "resetTimer begin!");
		// Cancels the pending run before startTimer schedules a new one computed from the token's
		// creation time.
		stopTimer();
		startTimer();
	}

	public void startTimer() {
		long interval = computeInterval();
		LogHelper.d(TAG, "timer start, next interval in second:" + interval / 1000 + ", expire:"
				+ loginInfo.getTimeout());
		// 定时刷新
		tokenTimer.schedule(interval, new Runnable() {
			@Override
			public void run() {
				exchangeToken();
			}
		});
		// Recorded after scheduling, so onRestart measures from the last time a schedule was set
		// up.
		lastCheckTime = System.currentTimeMillis();
	}

	public void stopTimer() {
		tokenTimer.cancel();
		// Zero makes the next onRestart reset the timer.
		lastCheckTime = 0l;
	}

	/**
	 * 计算下次去服务器刷新token的时间间隔.
	 * @return 时间间隔, 单位是毫秒
	 */
	protected long computeInterval() {

		// 服务器端的过期时间, 是距离生成token时刻的秒数.
		long expire = loginInfo.getTimeout();

		// 当前时间与生成token的时刻的间隔时间.
		long correctionTimeInSec = (System.currentTimeMillis() - loginInfo.createTime) / 1000;

		// 下次执行检查需要间隔的秒数.
		long next2CheckInSec = expire - correctionTimeInSec - REFRESH_LEAD_SECONDS;

		LogHelper.d(TAG, "getInterval, correctionTimeInSec:" + correctionTimeInSec + ", interval:"
				+ expire + ", nextInterval:" + next2CheckInSec);
		// Example: timeout 7200 s on a token created 1000 s ago gives 7200 - 1000 - 1800 = 4400 s,
		// or 4,400,000 ms. A token already within 30 minutes of expiry gives a negative value,
		// which is floored to 1 s.
		return Math.max(1, next2CheckInSec) * 1000;
	}

	// callback
	// -----------------------------------------------------------------------------------------------------------

	/**
	 * 换取token请求的回调.
	 */
	private Task.Callback callback = new Task.Callback<TokenExchangeTask>() {

		@Override
		public void onSuccess(TokenExchangeTask tokenExchangeTask) {
			handleSuccess(tokenExchangeTask);
		}

		@Override
		public void onFailed(TokenExchangeTask tokenExchangeTask) {
			handleFailure(tokenExchangeTask);
		}

		public void handleSuccess(TokenExchangeTask tokenExchangeTask) {
			// Replaces the info the timer was built with, so the next computeInterval uses the new
			// token's timeout and createTime.
			loginInfo = tokenExchangeTask.getLoginInfo();

			// 更新缓存
			PersistStore.put("ft_token", loginInfo.getToken());

			String userId = loginInfo.getUserId();
			if (TextUtils.isEmpty(userId)) {
				// Falls back to the stored user id when the response carries none.
				userId = (String) PersistStore.get("ft_user_id");
			}

			// 发布新的token和userId
			SDKParams params = new SDKParams();
			params.put("token", loginInfo.getToken());
			params.put("userId", userId);
			EventPublisher.instance().publish(SDKEventKey.ON_LOGIN_SUCC, params);

			stopTimer();
			startTimer();
		}

		public void handleFailure(TokenExchangeTask tokenExchangeTask) {
			// Only these two state codes cancel the timer; other failures retry after
			// RETRY_DELAY_MILLIS (the token's own interval is down to its 1 s floor by now).
			if (4001001 == tokenExchangeTask.stateCode()
					|| 4001003 == tokenExchangeTask.stateCode()) {
				// 特定错误码下停止刷新
				tokenTimer.cancel();
			} else {
				// Retries use a fixed one-minute delay, and nothing here limits the number of
				// attempts.
				tokenTimer.schedule(RETRY_DELAY_MILLIS, new Runnable() {
					@Override
					public void run() {
						exchangeToken();
					}
				});
			}
		}
	};

	/**
	 * 去服务器用当前token换取新token.
	 */
	private void exchangeToken() {
		// Each call builds a new RemoteTask with the current token, and the shared callback above
		// handles its outcome.
		RemoteTask task = new RemoteTask<>("token.exchange", TokenExchangeTask.class, callback);
		task.setParams(new SDKParams("token", loginInfo.getToken()));
		task.run();
	}

}
