/*
 * Holds custom permission name strings scoped to the app package.
 */
package com.Selberix.lxqw;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.Selberix.lxqw.permission.C2D_MESSAGE";
		public static final String MIPUSH_RECEIVE = "com.Selberix.lxqw.permission.MIPUSH_RECEIVE";
	}
}
