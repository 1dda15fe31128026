/*
 * Handles JPush broadcasts. For every intent it first rebroadcasts a message-refresh intent
 * carrying the msgType from the push's extra JSON and a summary of the push. It then dispatches on
 * the action. A registration ID is stored in the client config. A custom message is checked
 * against its per-type MsgConfig row to decide whether to post a delayed local notification. An
 * opened notification launches JPushMsgActivity with the original extras. Other actions are only
 * logged.
 */
package com.peldelia.emp.client.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.data.JPushLocalNotification;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.activitys.JPushMsgActivity;
import com.peldelia.emp.client.core.component.db.DBAdapter;
import com.peldelia.emp.client.core.component.db.MsgConfig;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.sdk.SDKUtil;
import com.peldelia.emp.client.uitl.Log4j;
import com.peldelia.emp.client.uitl.Tools;

import java.io.File;

/**
 * 此类用作接收极光推送的消息
 */
public class JpushReceiver extends BroadcastReceiver {
	private static final String TAG = "Peldelia_JPush";

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		JSONObject extraObj = getJPushExtraObject(bundle);

		// With no extra JSON, or an empty extra, msgType becomes "" and the database lookup below
		// is skipped.
		String msgType = extraObj == null ? "" : extraObj.getString("msgType");
		Log.d(TAG, "处理的消息类型为:" + msgType);
		// 发送广播通知更新消息数
		Intent msgRefresh = new Intent("com.peldelia.mobile.msg.broadcast");
		// The refresh broadcast is sent before the action dispatch, so listeners get it for every
		// action, including registration and connection changes, with a possibly empty type.
		msgRefresh.putExtra("type", msgType);
		msgRefresh.putExtra("args", getJPushExtraString(bundle));
		context.sendBroadcast(msgRefresh);

		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);
			Log4j.debug(TAG, "[MyReceiver] 接收Registration Idaaa : " + regId);
			if (ConfigManager.getClientConfig() == null) {
				// 客户端配置尚未加载时先初始化
				ConfigManager.init();
			}
			ConfigManager.getClientConfig().setNotifyToken(regId);

		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
			// The adapter is opened only for a non-empty msgType and closed right after the single
			// lookup, so config stays null for untyped messages and they always notify.
			MsgConfig config = null;
			if (!Tools.isStrEmpty(msgType)) {
				DBAdapter adapter = new DBAdapter(context);
				adapter.open();
				config = adapter.getOneConfig(msgType);
				adapter.close();
			}

			if (config == null) {
				Log.w(TAG, "未初始化消息处理配置");
				// 显示通知栏
				showNotification(context, bundle);
			} else {
				Log.d(TAG, "根据消息类型查到的数据配置信息：" + config.toString());
				if (SDKUtil.getTop() == null) {
					Log.w(TAG, "应用未启动，通知栏翻转");
					showNotification(context, bundle);
				} else {
					String currentUrl = SDKUtil.getTop().getPageUrl();
					// configUrl is the install directory, appId, separator, "src" and the
					// converted page URL joined in that order; with no configured URL it stays "",
					// so it matches only an empty current page URL.
					String configUrl = "";
					if (!Tools.isStrEmpty(config.getUrl())) {
						configUrl = ResourceManager.getInstAppDir() + config.getAppId() + File.separator + "src"
								+ ResourceManager.convertHtmlFileName(config.getUrl());
					}

					// notifyType "3" notifies only in the background and otherwise falls through.
					// "0" never notifies. "2" is silent only when the top page is the configured
					// page. Any other case, such as "1", "2" on another page or "3" in the
					// foreground, notifies.
					if ("3".equals(config.getNotifyType()) && !Tools.isAppOnForeground(context)) {
						// 应用在后台时显示通知栏，在前台时按其他情况处理
						showNotification(context, bundle);
					} else if ("0".equals(config.getNotifyType())) {
						// 该消息类型不显示通知栏
					} else if (currentUrl.equals(configUrl) && "2".equals(config.getNotifyType())) {
						// 当前页面即为配置的页面，不显示通知栏
					} else {
						showNotification(context, bundle);
					}
				}
			}
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");
			int notificationId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notificationId);

		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 用户点击打开了通知");

			// 打开自定义的Activity
			Intent it = new Intent(context, JPushMsgActivity.class);
			// All push extras are forwarded. FLAG_ACTIVITY_NEW_TASK is needed because a receiver's
			// context is not an Activity; CLEAR_TOP reuses an existing JPushMsgActivity in the
			// task.
			it.putExtras(bundle);
			it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(it);
		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

		} else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
			boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
			Log.w(TAG, "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
		} else {
			Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
		}
	}

	/**
	 * 以本地通知的形式显示推送的消息
	 * 
	 * @param context
	 * @param bundle
	 */
	private void showNotification(Context context, Bundle bundle) {
		// The notification is scheduled 10 000 ms after now, with builder 0. Long.valueOf needs
		// EXTRA_MSG_ID to be a decimal long string, and that value also becomes the notification
		// ID.
		JPushLocalNotification ln = new JPushLocalNotification();
		ln.setBuilderId(0);
		ln.setBroadcastTime(System.currentTimeMillis() + 10000);
		ln.setContent(bundle.getString(JPushInterface.EXTRA_MESSAGE));
		ln.setExtras(bundle.getString(JPushInterface.EXTRA_EXTRA));
		ln.setNotificationId(Long.valueOf(bundle.getString(JPushInterface.EXTRA_MSG_ID)));
		ln.setTitle(bundle.getString(JPushInterface.EXTRA_TITLE));
		// Pushes with no message text are dropped without a notification.
		if (!Tools.isStrEmpty(ln.getContent())) {
			JPushInterface.addLocalNotification(context, ln);
		}

	}

	// 送到消息的intent中的extra字段为json string
	public static JSONObject getJPushExtraObject(Bundle bundle) {
		// Returns the parsed EXTRA_EXTRA JSON, or null when the key is absent or its string is
		// empty; the key scan works like a containsKey check.
		JSONObject obj = null;

		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_EXTRA)) {
				if (TextUtils.isEmpty(bundle.getString(JPushInterface.EXTRA_EXTRA))) {
					Log.i(TAG, "This message has no Extra data");
					continue;
				}

				obj = JSONObject.parseObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
				return obj;
			}
		}

		return obj;
	}

	/**
	 * 解析intent，返回推送的结果
	 * 
	 * @param bundle
	 * @return 包含title、content、msgID、extra的json字符串
	 */
	public static String getJPushExtraString(Bundle bundle) {
		// Collects title, content, msgID and extra into one JSON string. Both title keys map to
		// "title", and both EXTRA_MESSAGE and EXTRA_ALERT map to "content". If both keys of a pair
		// are present, whichever keySet yields last wins. An empty bundle gives "{}".
		JSONObject object = new JSONObject();

		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_TITLE) || key.equals(JPushInterface.EXTRA_NOTIFICATION_TITLE)) {
				object.put("title", bundle.get(key));
			}
			if (key.equals(JPushInterface.EXTRA_MESSAGE) || key.equals(JPushInterface.EXTRA_ALERT)) {
				object.put("content", bundle.get(key));
			}
			if (key.equals(JPushInterface.EXTRA_MSG_ID)) {
				object.put("msgID", bundle.get(key));
			}
			if (key.equals(JPushInterface.EXTRA_EXTRA)) {
				object.put("extra", bundle.get(key));
			}
		}

		return object.toJSONString();
	}
}
