// Stand-in for JPush's Android client (not served by any registry). No push service runs here: init and
// setDebugMode do nothing; a local notification, when tapped, sends ACTION_NOTIFICATION_OPENED to the app.
package cn.jpush.android.api;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import cn.jpush.android.data.JPushLocalNotification;

public class JPushInterface {

	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
	public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";

	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
	public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_TITLE";
	public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
	public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
	public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

	private static final String CHANNEL_ID = "jpush";

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
	}

	@SuppressWarnings("deprecation")
	public static void addLocalNotification(Context context, JPushLocalNotification ln) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "JPush", NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		Intent opened = new Intent(ACTION_NOTIFICATION_OPENED).setPackage(context.getPackageName())
				.addCategory(context.getPackageName())
				.putExtra(EXTRA_EXTRA, ln.getExtras())
				.putExtra(EXTRA_ALERT, ln.getContent())
				.putExtra(EXTRA_NOTIFICATION_TITLE, ln.getTitle())
				.putExtra(EXTRA_NOTIFICATION_ID, (int) ln.getNotificationId());
		builder.setContentIntent(PendingIntent.getBroadcast(context, (int) ln.getNotificationId(), opened,
				PendingIntent.FLAG_UPDATE_CURRENT));
		builder.setSmallIcon(android.R.drawable.ic_dialog_info)
				.setContentTitle(ln.getTitle())
				.setContentText(ln.getContent())
				.setAutoCancel(true);
		// Posts the notification at once, and this stub never reads the broadcast time or builder
		// id. JPush instead schedules a local notification to appear at its broadcast time.
		nm.notify((int) ln.getNotificationId(), builder.build());
	}
}
