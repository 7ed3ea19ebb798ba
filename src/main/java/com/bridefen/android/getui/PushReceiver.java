/*
 * Handles Getui push broadcasts. For action 10001 it sends a receipt for the message, then parses
 * the payload as JSON holding title, text and clickUrl. From these it posts a notification with a
 * custom layout, and tapping it opens clickUrl through ACTION_VIEW. Any other action is ignored.
 */
package com.bridefen.android.getui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.igexin.sdk.PushManager;
import com.bridefen.android.ad.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver {

	public static StringBuilder logBuffer = new StringBuilder();
	private String title;
	private String text;
	private String clickUrl;
	@Override
	public void onReceive(final Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		Log.d("GetuiSdkDemo", "onReceive() action=" + bundle.getInt("action"));

		switch (bundle.getInt("action")) {
		case 10001:
			Log.e("-------Getui--------", "");
			bundle.getString("appid");
			final byte[] payload = bundle.getByteArray("payload");

			// taskid and messageid identify the message for the receipt sent back through
			// PushManager with code 90001.
			final String taskid = bundle.getString("taskid");
			final String messageid = bundle.getString("messageid");

			// 第三方回执调用接口
			boolean result = PushManager.getInstance().sendFeedbackMessage(
					context, taskid, messageid, 90001);
			System.out.println("第三方回执接口调用"
					+ (result ? "" : ""));

			if (payload != null) {
				// The payload bytes are decoded with the platform default charset.
				String data = new String(payload);
				JSONObject jsonObject = null;
				try {
					 jsonObject = new JSONObject(data);
					title = jsonObject.getString("title");
					Log.i("-----title-----", title);
					text = jsonObject.getString("text");
					Log.i("-----text-----", text);
					clickUrl = jsonObject.getString("clickUrl");
					Log.i("-----clickUrl-----", clickUrl);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				  
				// getString throws on a missing key, so the fields after it are left as they were.
				// The notification is built only when all three fields are non-null.
				if(title == null | text == null | clickUrl == null){
					Log.i("", "");
				}else{
				// Request code 0 and flags 0; tapping the notification fires ACTION_VIEW on
				// clickUrl.
				PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl)), 0);
				NotificationManager nMgr = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
				NotificationCompat.Builder builder = new NotificationCompat.Builder(context); 
				final RemoteViews view  = new RemoteViews(context.getPackageName(),R.layout.view_custom_getui);
				view.setImageViewResource(R.id.custom_icon, R.drawable.push);
				view.setTextViewText(R.id.tv_custom_time, formatTime());
				view.setTextViewText(R.id.tv_custom_title, title);
				view.setTextViewText(R.id.tv_custom_content, text);
				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
		        mBuilder.setContent(view)
		        .setWhen(System.currentTimeMillis())
		        .setTicker("")
		        .setAutoCancel(true)
		        .setContentIntent(pendingIntent)
		        .setOngoing(false)
		        .setDefaults(Notification.DEFAULT_VIBRATE)
		        .setSmallIcon(R.drawable.push);
		        Notification notify = mBuilder.build();  
		        notify.contentView = view;  
		        // The fixed id 0 means each new push replaces the previous notification instead of
		        // adding another.
		        final int notificationId = 0;
		        nMgr.notify(notificationId, notify);
			}
			}
			break;
		default:
			break;
		}
	}
	
	private String formatTime(){
		SimpleDateFormat inputFormat = new SimpleDateFormat("");
		return inputFormat.format(new Date(System.currentTimeMillis()));
	}
}
