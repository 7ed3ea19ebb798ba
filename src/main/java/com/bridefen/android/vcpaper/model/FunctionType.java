/*
 * Action codes for function-area keywords. Three are the ActionType values, so ActionLink receives
 * the same numbers, and REFRESH and SEARCH take 6 and 7, above ActionType's range.
 */
package com.bridefen.android.vcpaper.model;

import com.bridefen.android.vcpaper.data.ActionType;

/**
 * 功能区关键字对应的动作（TextLayoutPaper 交给 ActionLink，故与 ActionType 取同值）
 */
public class FunctionType {
	public static final int FAVORITE = ActionType.ACTION_FAVORITE;
	public static final int VIEW_COMMENTS = ActionType.ACTION_SEE_COMMENTS;
	public static final int POST_COMMENT = ActionType.ACTION_WRITE_COMMENTS;
	public static final int REFRESH = 6;
	public static final int SEARCH = 7;
}
