/*
 * Opens a page for a tapped message notification. It clears the unread counter, loads the
 * MsgConfig for the "msgType" extra and splits the "url" extra into candidate pages. When the
 * client is running and a page is on top, it switches the current app if needed. It then goes back
 * to the first candidate that equals the top page, or opens the first candidate if none matches.
 * With no page on top it opens the first candidate. On a client that is not initialized, it loads
 * configuration and starts StartUpActivity with the entry app. Every branch finishes the activity.
 */
package com.peldelia.emp.client.core.activitys;

import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.StartUpActivity;
import com.peldelia.emp.client.core.component.db.DBAdapter;
import com.peldelia.emp.client.core.component.db.MsgConfig;
import com.peldelia.emp.client.core.component.msg.PushService;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.manager.AppManager;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.manager.config.ClientConfig;
import com.peldelia.emp.client.sdk.SDKUtil;
import com.peldelia.emp.client.uitl.Tools;

import java.io.File;

/**
 * 级联消息通知，URL传值
 * 其中url传入的是跳转页面组，以|分隔，如果栈顶页面是其中之一，则跳回该页面，如果都
 * 没有，则跳到第一个Url
 */
public class MessageActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// A static counter shared with the push service, reset once a message is opened.
		PushService.UNREAD_MSG_NUMBER = 0;
		String msgType = this.getIntent().getStringExtra("msgType");
		Log.d("pushservice_msginfo", "处理的消息类型为:" + msgType);
		DBAdapter dbAdapter = new DBAdapter(this);
		dbAdapter.open();
		// Unlike the push handler, this lookup runs even when msgType is null or empty.
		MsgConfig msgConfig = dbAdapter.getOneConfig(msgType);
		dbAdapter.close();
		if (msgConfig == null) {
			msgConfig = new MsgConfig();
		}

		String urls = this.getIntent().getStringExtra("url");
		Log.d("pushservice_msginfo", "要跳转的url列表为:" + urls);
		String[] urlArray = null;
		if ( !Tools.isStrEmpty(urls)) {
			// The pipe is escaped because split takes a regex. "a.html|b.html" gives two
			// candidates, while "|b.html" gives an empty first candidate followed by "b.html".
			urlArray = urls.split("\\|");
		}
		if (SDKUtil.isInit()) {
			// 栈顶页面在url列表中则回跳到该页面，否则跳到第一个url
			{
				// A message type without a config falls back to the client's entry app and page, and
				// a message without a url list to its configured page.
				if (Tools.isStrEmpty(msgConfig.getAppId())) {
					// App id and page are replaced together, so a config with a page but no app id
					// also lands on the entry page.
					msgConfig.setAppId(ConfigManager.getClientConfig().getEntryAppId());
					msgConfig.setUrl(ConfigManager.getClientConfig().getEntryPage());
				}
				if (urlArray == null) {
					// A message without a url list falls back to the page configured for its type.
					urlArray = new String[] { msgConfig.getUrl() };
				}
				if (SDKUtil.getTop() != null) {
					// The app switch happens before any path is built, so AppManager already holds
					// the target app during navigation.
					if ( !msgConfig.getAppId().equals(AppManager.getCurrentAppId())) {
						Log.d("pushservice_msginfo", "设置当前appId为:" + msgConfig.getAppId());
						AppManager.setCurrentAppId(msgConfig.getAppId());
						// 更新当前应用信息
						AppManager.adapte(msgConfig.getAppId());
					}
					String stackUrl = SDKUtil.getTop().getPageUrl();
					Log.d("msginfo", "栈顶url:" + stackUrl);
					String targetUrl = "";
					// After the loop, targetUrl holds the first candidate equal to the top page url, or
					// "" if none matches, because it is reset after each miss.
					for (int i = 0; i < urlArray.length; i++) {
						// Each candidate is put in the same path form as page urls. For example,
						// "b.html" in app X becomes install dir + "X" + separator + "src" + the
						// converted name.
						targetUrl = ResourceManager.getInstAppDir() + msgConfig.getAppId()
								+ File.separator + "src"
								+ ResourceManager.convertHtmlFileName(urlArray[i]);

						if (targetUrl.equals(stackUrl)) {
							Log.d("msginfo", "相同url");
							break;
						}

						targetUrl = "";
					}

					JSONObject params = new JSONObject();

					// No candidate matched the top page, so the first candidate is opened as a new
					// page.
					if (Tools.isStrEmpty(targetUrl)) {
						// 跳到新页面
						targetUrl = ResourceManager.getInstAppDir() + msgConfig.getAppId()
								+ File.separator + "src"
								+ ResourceManager.convertHtmlFileName(urlArray[0]);
						Log.d("pushservice_msginfo", "跳到:" + targetUrl);
						params.put("appId", msgConfig.getAppId());
						params.put("msgType", msgConfig.getMsgType());
						// "url" carries the configured page, not the candidate being opened.
						params.put("url", msgConfig.getUrl());
						gotoPage(targetUrl, params.toString());

						this.finish();
						return;
					}

					// Reached only after a match. With an empty first candidate, as in "|b.html",
					// the target is rebuilt from the whole unsplit url string.
					if (Tools.isStrEmpty(urlArray[0])) {
						Log.d("pushservice_msginfo", "url:" + urls);
						targetUrl = ResourceManager.getInstAppDir() + msgConfig.getAppId()
								+ File.separator + "src"
								+ ResourceManager.convertHtmlFileName(urls);
					}
					Log.d("pushservice_msginfo", "回跳到:" + targetUrl);
					params.put("appId", msgConfig.getAppId());
					params.put("msgType", msgConfig.getMsgType());
					params.put("url", msgConfig.getUrl());
					// The matched page is already on top, so it is returned to with the message
					// params rather than opened again.
					goBack(targetUrl, params.toString(), "", true);

					this.finish();
					return;
				}
				else {
					// No page is on the stack, so the first candidate is opened and the current
					// app is set without comparing it to the current one.
					String url = ResourceManager.getInstAppDir() + msgConfig.getAppId()
							+ File.separator + "src"
							+ ResourceManager.convertHtmlFileName(urlArray[0]);
					JSONObject params = new JSONObject();
					Log.d("pushservice_msginfo", "跳到:" + url);
					params.put("appId", msgConfig.getAppId());
					params.put("msgType", msgConfig.getMsgType());
					params.put("url", msgConfig.getUrl());
					AppManager.setCurrentAppId(msgConfig.getAppId());
					// 更新当前应用信息
					AppManager.adapte(msgConfig.getAppId());
					gotoPage(url, params.toString());

					this.finish();
					return;
				}
			}
		}
		else {
			Log.d("pushservice_msginfo", "客户端未启动，先初始化配置信息");
			ConfigManager.init();
			Log.d("pushservice_msginfo", "初始化完成");
			ClientConfig clientConfig = ConfigManager.getClientConfig();
			// This path ignores the message's url list and targets the client's entry page of the
			// entry app.
			String url = clientConfig.getEntryPage();

			Log.d("pushservice_msginfo", "将要跳转到的应用首页：" + url);
			url = ResourceManager.getInstAppDir() + clientConfig.getEntryAppId() + "/src"
					+ ResourceManager.convertHtmlFileName(url);
			{
				// 设置当前应用id
				AppManager.setCurrentAppId(clientConfig.getEntryAppId());
				// 更新当前应用信息
				String appId = clientConfig.getEntryAppId();
				AppManager.adapte(appId);
			}
			Log.d("pushservice_msginfo", "转换成js页面：" + url);
			JSONObject params = new JSONObject();
			// No fallback was applied on this path, so these fields may be blank when the type has
			// no config.
			params.put("appId", msgConfig.getAppId());
			params.put("msgType", msgConfig.getMsgType());
			params.put("url", msgConfig.getUrl());
			Intent intent = new Intent();
			// The config-derived params travel as "jsonData", with paramIsObject set to true.
			intent.putExtra("jsonData", params.toJSONString());
			intent.putExtra("paramIsObject", true);
			intent.setClass(this, StartUpActivity.class);
			this.startActivity(intent);
			this.finish();
			return;
		}

	}

}
