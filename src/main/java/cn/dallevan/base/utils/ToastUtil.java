/*
 * Shows toasts from any thread by posting the work through UIHandler, so that Toast.makeText runs
 * inside the posted Runnable using the application context. The overloads take either text or a
 * string resource ID, and either the short default duration or a duration chosen by the caller.
 */
package cn.dallevan.base.utils;

import android.widget.Toast;

/**
 * 消息提示实现类，所有的toast消息通过本类的静态方法显示，注意<b>不能在非ui的线程中调用toast方法所以ui显示都要统一进行调用<b/>
 *
 */
public class ToastUtil {
	
	/**
	 * Only Toast.LENGTH_SHORT and Toast.LENGTH_LONG pass; any other value is reported through
	 * Check.d and rejected.
	 */
	private static boolean validLength(int duration) {
		if (duration != Toast.LENGTH_SHORT && duration != Toast.LENGTH_LONG) {
			Check.d(false,"Invalid toast length : " + duration);
			return false;
		}
		return true;
		
	}
	
	/**
	 * <b>!!请注意该方法将toast显示的行为放在主线程中，所以可以在任意线程中调用!!<b/>
	 * @param message 显示文案
	 */
	public static void show(final String message) {
		UIHandler.post(new Runnable() {
			
			@Override
			public void run() {
				Toast.makeText(AppContextHelper.appContext(), message, Toast.LENGTH_SHORT).show();
				
			}
		});
		
	}
	
	/**
	 * <b>!!请注意该方法将toast显示的行为放在主线程中，所以可以在任意线程中调用!!<b/>
	 * 
	 * @param message 显示文案
	 * @param length 显示时长
	 */
	public static void show(final String message, final int length) {
		UIHandler.post(new Runnable() {

			@Override
			public void run() {
				// The duration is checked when the Runnable runs, so an invalid value such as 5 is
				// reported and falls back to LENGTH_SHORT.
				int ilength = validLength(length) ? length : Toast.LENGTH_SHORT;
				Toast.makeText(AppContextHelper.appContext(), message, ilength)
						.show();

			}
		});
		

	}
	
	/**
	 * <b>!!请注意该方法将toast显示的行为放在主线程中，所以可以在任意线程中调用!!<b/>
	 * @param stringId 显示文案资源ID
	 */
	public static void show(final int stringId) {
		UIHandler.post(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(AppContextHelper.appContext(), stringId,
						Toast.LENGTH_SHORT).show();

			}
		});
	}
	
	/**
	 * <b>!!请注意该方法将toast显示的行为放在主线程中，所以可以在任意线程中调用!!<b/>
	 * 
	 * @param stringId 显示文案资源ID
	 * @param length 显示时长
	 */
	public static void show(final int stringId, final int length) {
		UIHandler.post(new Runnable() {

			@Override
			public void run() {
				int ilength = validLength(length) ? length : Toast.LENGTH_SHORT;
				Toast.makeText(AppContextHelper.appContext(), stringId, ilength)
						.show();

			}
		});
	}
	
}
