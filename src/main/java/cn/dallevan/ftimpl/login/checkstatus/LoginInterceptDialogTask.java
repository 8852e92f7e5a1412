/*
 * Shows a non-cancelable notice dialog with the reject message from the LoginResult given to
 * setLoginInfo, and records a statistic for whether it appeared. The task callback gets onFailed
 * when the dialog can't be built, and onSuccess when the OK button closes it through onFinish.
 */
package cn.dallevan.ftimpl.login.checkstatus;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.dallevan.base.log.BizStat;
import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.task.ActivityTask;
import cn.dallevan.base.task.Task;
import cn.dallevan.base.utils.RHelper;
import cn.dallevan.ftimpl.login.LoginResult;

public class LoginInterceptDialogTask extends ActivityTask {

	private Dialog dialog;
	private LoginResult loginInfo;

	public LoginInterceptDialogTask(Activity activity, Task.Callback<Void> callback) {
		super(activity, callback);
	}

	public void setLoginInfo(LoginResult loginInfo) {
		this.loginInfo = loginInfo;
	}

	@Override
	protected void deliverResult(Task.Callback callback) {
		dialog = createDialog();
		// Null only when inflation or the Dialog constructor threw; a throw after construction
		// still returns the dialog, because createDialog keeps that reference.
		if (null == dialog) {
			LogHelper.statFail(BizStat.LOGIN_INTERCEPT_SHOW);
			this.callback.onFailed(null);
		} else {
			dialog.show();
			LogHelper.statSucc(BizStat.LOGIN_INTERCEPT_SHOW);
		}
	}

	@Override
	protected void onFinish() {
		// Called from the OK click listener; the dialog is dismissed before onSuccess is reported.
		dialog.dismiss();
		callback.onSuccess(null);
	}

	private Dialog createDialog() {
		Activity activity = getActivity();

		LayoutInflater inflater = LayoutInflater.from(activity.getApplicationContext());

		Dialog dialog = null;
		try {
			FrameLayout currLayout = (FrameLayout) inflater.inflate(RHelper.getLayout("flysdk_notopen"), null);

			dialog = new Dialog(activity, RHelper.getStyle("fly_sdk_dialog_theme"));
			dialog.setContentView(currLayout);
			// Back and outside touches can't close it, so the OK button set up below is the close
			// path built here.
			dialog.setCancelable(false);

			TextView notopenMsg = (TextView) currLayout.findViewById(RHelper.getId("flysdk_no_open_msg"));
			notopenMsg.setText(loginInfo.getRejectMsg());

			Button notopenOkBtn = (Button) currLayout.findViewById(RHelper.getId("flysdk_no_open_dialog_ok_btn"));
			notopenOkBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LogHelper.statSucc(BizStat.LOGIN_INTERCEPT_CONFIRM_CLICK);
					onFinish();
				}
			});

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return dialog;
	}

}
