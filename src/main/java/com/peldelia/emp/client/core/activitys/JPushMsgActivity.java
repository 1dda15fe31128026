/*
 * Handles an opened push notification. The push extras give a message type, and its stored
 * MsgConfig names the target app and page. On a client that is not initialized, it loads
 * configuration, selects the entry app and hands a JSON of appId, msgType, url and the raw extras
 * to StartUpActivity. Otherwise it builds the target page path and goes back to that page if it is
 * already on top, or opens it if not. The activity finishes itself after either branch.
 */
package com.peldelia.emp.client.core.activitys;

import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.StartUpActivity;
import com.peldelia.emp.client.core.component.db.DBAdapter;
import com.peldelia.emp.client.core.component.db.MsgConfig;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.manager.AppManager;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.manager.config.ClientConfig;
import com.peldelia.emp.client.receivers.JpushReceiver;
import com.peldelia.emp.client.sdk.SDKUtil;
import com.peldelia.emp.client.uitl.Tools;

import java.io.File;

/**
 * 处理推送消息的activity，根据消息类型的配置跳转到对应页面，处理完成后自行关闭。
 *
 */
public class JPushMsgActivity extends BaseActivity {

	private static final String TAG = "Peldelia_JPush";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		Bundle bundle = getIntent().getExtras();
		JSONObject jpushExtras = JpushReceiver.getJPushExtraObject(bundle);
		// Missing extras give a null type, which skips the database lookup.
		String msgType = jpushExtras == null ? null : jpushExtras.getString("msgType");
		Log.d(TAG, "处理的消息类型为:" + msgType);
		MsgConfig msgConfig = null;

		if ( !Tools.isStrEmpty(msgType)) {
			DBAdapter dbAdapter = new DBAdapter(this);
			// The adapter is opened only for the single config query and is closed right after it.
			dbAdapter.open();
			msgConfig = dbAdapter.getOneConfig(msgType);
			dbAdapter.close();
		}

		if (msgConfig == null) {
			// An empty config keeps the getters below usable when the type is unknown or absent.
			msgConfig = new MsgConfig();
		}

		if ( !SDKUtil.isInit()) {
			Log.d(TAG, "客户端未启动，先初始化配置信息");
			ConfigManager.init();
			Log.d(TAG, "初始化完成");
			ClientConfig clientConfig = ConfigManager.getClientConfig();
			{
				// 设置当前应用id
				AppManager.setCurrentAppId(clientConfig.getEntryAppId());
				// 更新当前应用信息
				String appId = clientConfig.getEntryAppId();
				AppManager.adapte(appId);
			}
			// The entry-page fallback below applies only to the running-client branch, so here the
			// fields come from the config as found, possibly blank.
			JSONObject params = new JSONObject();
			params.put("appId", msgConfig.getAppId());
			params.put("msgType", msgConfig.getMsgType());		
			params.put("url", msgConfig.getUrl());
			params.put("args", JpushReceiver.getJPushExtraString(bundle));	
			Intent intent = new Intent();
			intent.putExtra("jsonData", params.toJSONString());
			intent.putExtra("paramIsObject", true);
			intent.setClass(this, StartUpActivity.class);
			startActivity(intent);
		}
		else {
			// params is filled before the fallback, so its "url" keeps the configured value even
			// when the entry page is substituted.
			JSONObject params = new JSONObject();
			params.put("appId", msgConfig.getAppId());
			params.put("msgType", msgConfig.getMsgType());		
			params.put("url", msgConfig.getUrl());
			params.put("args", JpushReceiver.getJPushExtraString(bundle));	
			
			String stackUrl = null;
			if (SDKUtil.getTop() != null) {
				stackUrl = SDKUtil.getTop().getPageUrl();
			}
			Log.d(TAG, "栈顶url:" + stackUrl);
			// A message type without a configured url falls back to the client's entry app and page.
			if(Tools.isStrEmpty(msgConfig.getUrl())){
				Log.w(TAG, "不存在消息类型为【"+ msgType+ "】的配置，设置应用跳转到欢迎页");
				msgConfig.setUrl(ConfigManager.getClientConfig().getEntryPage());
				msgConfig.setAppId(ConfigManager.getClientConfig().getEntryAppId());
			}
			// Built as install dir plus app id plus separator plus "src" plus the converted file
			// name; the equals check below matches only if the top page's url has the same form.
			String url = ResourceManager.getInstAppDir() + msgConfig.getAppId()
					+ File.separator + "src"
					+ ResourceManager.convertHtmlFileName(msgConfig.getUrl());

			if (url.equals(stackUrl)) {
				Log.d(TAG, "回跳到:" + url);
				goBack(url, params.toString(), "", true);
			}
			else {
				Log.d(TAG, "跳到:" + url);
				gotoPage(url, params.toString());
			}

		}

		// Runs after either branch, so this activity does not stay open.
		this.finish();
	}

}
