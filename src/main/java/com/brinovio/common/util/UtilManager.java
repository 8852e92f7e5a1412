/*
 * Checks the context, then stores it as the app context and initializes LayoutHelper.
 */
package com.brinovio.common.util;

import android.content.Context;

public class UtilManager {
	public static void init(Context context) {
		Should.notNull(context);
		ContextManager.setAppContext(context);
		LayoutHelper.init(context);
	}
}
