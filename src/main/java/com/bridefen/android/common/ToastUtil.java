/*
 * Shows a short toast through the Application returned by x.app(), so x.Ext.init must run first.
 */
package com.bridefen.android.common;

import android.widget.Toast;

import org.xutils.x;

/**
 * 提示工具类，使用 x.Ext.init 登记的 Application
 */
public class ToastUtil {

	public static void show(String msg) {
		Toast.makeText(x.app(), msg, Toast.LENGTH_SHORT).show();
	}
}
