/*
 * Opens an H5 app by starting the app store's common HTML5 page as a micro app. The caller's
 * params (or an empty object) gain entryUrl, the target URL, and name, taken from appInfo, and the
 * start result of openMicroApp is returned.
 */
package com.peldelia.emp.client.sdk;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.Tools;

/** 
 * @Description: 通过应用商店的通用H5页面打开H5应用
 */
public class H5AppInterfaceImpl implements H5AppInterface {

	@Override
	public boolean openH5App(Context context, String url, String params, String appInfo) {
		String jsUrl = ResourceManager.getResourcePathFromSrc(AppStoreUtil.APPSTORE_APP_ID, "/appstore/commonHtml5.html");
		JSONObject  json = JSONObject.parseObject(appInfo);
		jsUrl = ResourceManager.convertHtmlFileName(jsUrl);
		JSONObject param = new JSONObject();
		if(!Tools.isStrEmpty(params)){
			param = JSONObject.parseObject(params);
		}
		// These keys overwrite any entryUrl or name the caller passed.
		param.put("entryUrl", url);
		param.put("name", json.get("name"));
		return AppStoreUtil.openMicroApp(context, AppStoreUtil.APPSTORE_APP_ID, param.toJSONString(), jsUrl);
	}

}
