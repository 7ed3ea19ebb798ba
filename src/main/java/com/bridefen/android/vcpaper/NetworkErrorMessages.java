/*
 * Turns a numeric result code into a localized message and shows it as a short toast. Small codes
 * cover general outcomes such as success (0), the sorry message (1) and a parse error (2). Codes
 * in the 400 and 500 ranges each have their own server-error string. Codes 3 to 6 show nothing,
 * and any other code falls back to the same sorry message as 1.
 */
package com.bridefen.android.vcpaper;

import android.content.Context;
import android.widget.Toast;

import com.bridefen.android.pad.test.R;

public class NetworkErrorMessages {

	/**
	 * Must run on a thread with a Looper, normally the main thread, because it shows a Toast.
	 */
	public static void showResultToast(Context context, int result) {
		// This empty default never reaches the toast, since every case either assigns a string or
		// returns early.
		String message = "";
		switch (result) {
		case -1:
			message = context.getString(R.string.net_info_not_available_1);
			break;
		case 0:
			message = context.getString(R.string.net_info_ok);
			break;
		case 1:
			message = context.getString(R.string.net_info_sorry);
			break;
		case 2:
			message = context.getString(R.string.parse_error);
			break;
		// 400系列
		case 401:
			message = context.getString(R.string.net_info_no_registration_401);
			break;
		case 405:
			message = context.getString(R.string.net_info_illegal_access_405);
			break;
		case 410:
			message = context.getString(R.string.net_info_no_username_410);
			break;
		case 411:
			message = context.getString(R.string.net_info_userpassword_error_411);
			break;
		case 412:
			message = context.getString(R.string.net_info_password_userID_error_412);
			break;
		case 413:
			message = context.getString(R.string.net_info_have_user_413);
			break;
		case 416:
			message = context.getString(R.string.net_info_range_error_416);
			break;
		case 418:
			message = context.getString(R.string.net_info_x_bridefen_agent_418);
			break;
		case 419:
			message = context.getString(R.string.net_info_max_download_419);
			break;
		case 420:
			message = context.getString(R.string.net_info_r_login_420);
			break;
		case 421:
			message = context.getString(R.string.net_info_fast_421);
			break;
		case 422:
			message = context.getString(R.string.net_info_pwd_input_error_422);
			break;
		case 423:
			message = context.getString(R.string.net_info_pwd_input_null_423);
			break;
		case 424:
			message = context.getString(R.string.net_info_no_thirdbind_424);
			break;
		case 402:
			message = context.getString(R.string.net_info_no_order_402);
			break;
		case 403:
			message = context.getString(R.string.net_info_no_userID_403);
			break;
		case 404:
			message = context.getString(R.string.net_info_no_content_404);
			break;
		// 500服务端错误
		case 500:
			message = context.getString(R.string.net_info_server_error_500);
			break;
		case 503:
			message = context.getString(R.string.net_info_forbidden_503);
			break;
		// 这些结果不显示提示
		case 3:
		case 4:
		case 5:
		case 6:
			return;
		// Unlisted codes, for example 400 or 501, show the generic sorry message.
		default:
			message = context.getString(R.string.net_info_sorry);
			break;
		}
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();

	}

}
