/*
 * Integer codes 1 to 5 for actions in a page's function area; FunctionType reuses three of them.
 */
package com.bridefen.android.vcpaper.data;

/**
 * 页面功能区（&lt;功能…&gt;）点击后的动作，见 ActionLink
 */
public class ActionType {
	public static final int ACTION_FAVORITE = 1;
	public static final int ACTION_SHARE = 2;
	public static final int ACTION_READ = 3;
	public static final int ACTION_SEE_COMMENTS = 4;
	public static final int ACTION_WRITE_COMMENTS = 5;
}
