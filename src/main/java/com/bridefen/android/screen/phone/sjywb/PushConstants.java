/*
 * Holds a single permission-name string constant inside the nested PushPermission class.
 */
package com.bridefen.android.screen.phone.sjywb;

public final class PushConstants {
	public static final class PushPermission {
		
		public static final String PERMISSION = "getui.permission.GetuiService.com.bridefen.android.screen.phone.sjywb";
		
	}
}
