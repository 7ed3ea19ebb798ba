/*
 * Builds one ACTION_SEND intent from a subject, a body, an optional recipient and an optional
 * image file, wraps it in the system chooser and starts that chooser from the stored context. The
 * MIME type depends on which optional inputs are present. The chooser gets FLAG_ACTIVITY_NEW_TASK
 * so a context that is not an activity can start it.
 */
package com.bridefen.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * 通过系统的选择框分享给其他应用（如邮件客户端）。
 */
public class ShareManager {
	private Context context;

	public ShareManager(Context context) {
		this.context = context;
	}

	/**
	 * @param subject      主题
	 * @param text         正文
	 * @param email        收件人地址，可为空；有地址时只列出邮件客户端
	 * @param imagePath    附带的图片文件，可为空
	 * @param chooserTitle 选择框标题，可为空
	 */
	public void share(String subject, String text, String email, String imagePath, String chooserTitle) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		// The type is chosen by the inputs: with a recipient it is message/rfc822 even when an
		// image is attached; with no recipient it is text/plain, or image/png once an image is
		// attached below.
		intent.setType(email != null ? "message/rfc822" : "text/plain");
		if (email != null) intent.putExtra(Intent.EXTRA_EMAIL, new String[] { email });
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		// The image is attached only when the path names an existing regular file, so a missing
		// file or a directory sends the text alone.
		if (imagePath != null && new File(imagePath).isFile()) {
			if (email == null) intent.setType("image/png");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
		}
		Intent chooser = Intent.createChooser(intent, chooserTitle);
		chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooser);
	}
}
