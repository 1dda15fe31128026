/*
 * Launches app-store entries and manages their local records. Records live in the SQLite table
 * nativeapp of database nativeAppInfo, which init creates and which the queries here read.
 * getUserAppList posts userId and deviceType to the app server and returns the response's result
 * string, or null, through the callback. startApp merges stored and caller params, then launches
 * by the record's type. android opens a package or activity. html5 and offhtml5 go through the
 * H5AppInterface class named in assets config.xml. microapp goes through the SDK activity model.
 * startAppByAppId reads one row by appid and hands it to startApp.
 */
package com.peldelia.emp.client.sdk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Xml;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.activitys.ActivityModel;
import com.peldelia.emp.client.core.component.net.imple.HttpTask;
import com.peldelia.emp.client.core.component.net.imple.NetCallBack;
import com.peldelia.emp.client.core.component.net.imple.NetResult;
import com.peldelia.emp.client.core.nativeAbility.Storage;
import com.peldelia.emp.client.manager.AppManager;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.manager.config.AppConfig;
import com.peldelia.emp.client.manager.config.ClientConfig;
import com.peldelia.emp.client.uitl.JsonUtil;
import com.peldelia.emp.client.uitl.Tools;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;

/**
 * @Description:提供原生应用模块接口
 */
public class AppStoreUtil {

	/**
	 * Also used by H5AppInterfaceImpl as the app whose common HTML5 page hosts H5 apps.
	 */
	public final static String APPSTORE_APP_ID = "com.peldelia.mwork";

	/**
	 * Appended after "host:port/" in getUserAppList.
	 */
	public final static String USER_APPLIST_URL = "appstore/store/app/getUserAppList.do";

	/**
	 * These values are matched against the "type" field of an app record in startApp and
	 * getNativeAppList.
	 */
	public final static String TYPE_ANDROID = "android";
	public final static String TYPE_IOS = "ios";
	public final static String TYPE_MICRO = "microapp";
	public final static String TYPE_HTML5 = "html5";
	public final static String TYPE_OFF_HTML5 = "offhtml5";

	/**
	 * appid is the primary key, so one row per app ID; the column names become the JSON keys that
	 * startApp reads.
	 */
	private static String appstoreSql = "create table  if not exists nativeapp(appid varchar PRIMARY KEY,name varchar,icon varchar,type varchar,ver varchar,urlScheme varchar,bundleId varchar,packageName varchar,activityName varchar,entryUrl varchar, summary varchar,param varchar);";

	/**
	 * 初始化方法，主要构建数据库.
	 */
	public static void init() {
		// Safe to call repeatedly, since the create statement uses "if not exists".
		Storage dbUtil = new Storage();
		dbUtil.openDatabase("nativeAppInfo", null, null, 0);
		dbUtil.executeSql(appstoreSql, new String[0]);
	}

	/**
	 * 获得用户的应用列表.<br>
	 * 如果出错，则回调的参数为null
	 * 
	 * @param context
	 *            应用上下文
	 * @param userId
	 *            用户ID
	 * @param callback
	 *            返回服务端结果中result字段的字符串。如果出错为null
	 */
	public static void getUserAppList(final Activity context, String userId, final AppListCallBack callback) {
		JSONObject json = new JSONObject();
		json.put("userId", userId);
		json.put("deviceType", TYPE_ANDROID);
		ClientConfig config = ConfigManager.getClientConfig();
		String serverAddress = config.getAppServerAddress();
		String port = config.getAppServerPort();
		String action;
		if (serverAddress.startsWith("http")) {
			action = serverAddress + ":" + port + "/" + USER_APPLIST_URL;
		} else {
			action = "http://" + serverAddress + ":" + port + "/" + USER_APPLIST_URL;
		}
		// Exceptions thrown while sending are reported as null. Later outcomes arrive through
		// publish's callback.
		try {
			AppStoreUtil.publish(json, action, context, callback);
		} catch (Throwable e) {
			callback.callBack(null);
		}
	}

	/**
	 * 
	 * <p>
	 * 检查应用是否已经安装！
	 * </p>
	 * 
	 * @param appId
	 *            应用id
	 * @return true-已安装，false-未安装
	 */
	public static boolean isAppInstalled(String appId) {
		// Checks only for a nativeapp row with this appid, not whether a package is installed on
		// the device.
		Storage dbUtil = new Storage();
		dbUtil.openDatabase("nativeAppInfo", null, null, 0);
		// 转义单引号，防止SQL注入
		String safeId = appId == null ? null : appId.replace("'", "''");
		String result = dbUtil.executeSql("select appid from nativeapp where appid='" + safeId + "'", new String[0]);
		// executeSql returns a JSON string whose "data" array holds the matched rows; at least one
		// row means installed.
		JSONArray nativeArr = JSONObject.parseObject(result).getJSONArray("data");
		return nativeArr.size() > 0;
	}

	/**
	 * 
	 * <p>
	 * 直接启动应用！
	 * </p>
	 * 
	 * @param context
	 *            上下文环境
	 * @param appInfo
	 *            应用信息,json格式
	 * @param params
	 *            附加的启动参数,json格式
	 * @return 是否启动成功
	 */
	public static boolean startApp(Context context, String appInfo, String params) {
		// 取appInfo中的param 、再加反射参数中的参数
		JSONObject json = JSONObject.parseObject(appInfo);
		// A record with a "params" field holds a JSON string whose "param" entry is used;
		// otherwise the top-level "param" field is used.
		String tempParam;
		if (json.containsKey("params")) {
			JSONObject temp = JSONObject.parseObject(json.getString("params"));
			tempParam = temp.getString("param");
		} else {
			tempParam = json.getString("param");
		}
		JSONObject finalParams = new JSONObject();
		// Only strings starting with "{" are parsed; any other stored param leaves finalParams
		// empty.
		if (!Tools.isStrEmpty(tempParam) && tempParam.startsWith("{")) {
			// 肯定是对象类型的
			finalParams = JSONObject.parseObject(tempParam);
		}
		// Caller keys override stored keys, with values stored as strings, so stored {"a":1,"b":2}
		// plus {"b":3} gives {"a":1,"b":"3"}. A parse failure keeps the stored params alone.
		if (!Tools.isStrEmpty(params) && params.startsWith("{")) {
			try {
				JSONObject tempObj = JSONObject.parseObject(params);
				Set<String> keys = tempObj.keySet();
				Iterator<String> i = keys.iterator();
				while (i.hasNext()) {
					String key = i.next();
					finalParams.put(key, tempObj.getString(key));
				}
			} catch (Exception e) {
			}
		}

		// An unknown or missing type leaves the result false.
		boolean result = false;
		if (TYPE_ANDROID.equals(json.get("type"))) {
			// 安卓原生启动
			JSONObject param = new JSONObject();
			param.put("packageName", json.get("packageName"));
			param.put("className", json.get("activityName"));
			param.put("param", finalParams);
			result = openInstalledApp(context, param);
		} else if (TYPE_HTML5.equals(json.get("type")) || TYPE_OFF_HTML5.equals(json.get("type"))) {
			// h5应用的启动

			H5AppInterface h5App = getH5AppInterface(context);
			if (h5App == null) {
				result = false;
			} else {
				String entryUrl = json.getString("entryUrl");

				if (Tools.isStrEmpty(entryUrl)) {

					String appId = json.getString("appid");
					if(Tools.isStrEmpty(appId)){
						appId = json.getString("id");
					}
					entryUrl = "file://offh5/" + appId + "/index.html";
				}
				try {
					// The implementation gets the merged params and the whole record as JSON; any
					// exception counts as a failed start.
					result = h5App.openH5App(context, entryUrl, finalParams.toJSONString(), json.toJSONString());
				} catch (Exception e) {
					result = false;
				}
			}

		} else if (TYPE_MICRO.equals(json.get("type"))) {
			// 微应用启动
			String appId = json.getString("appid");
			AppConfig config = ConfigManager.getAppConfig(appId);
			// Without an app config openMicroApp returns false.
			String jsUrl = config == null ? null : ResourceManager.getResourcePathFromSrc(appId, config.getHomepage());
			jsUrl = ResourceManager.convertHtmlFileName(jsUrl);
			result = openMicroApp(context, appId, finalParams.toJSONString(), jsUrl);
		}
		return result;
	}

	/**
	 * 应用中的本地应用列表，图标转换为资源路径
	 * 
	 * @param context
	 * @return json数组字符串
	 */
	public static String getLocalAppList(Context context) {
		// Icons are rewritten to resource paths. Rows come back in reverse query order because
		// getNativeAppList walks the array backwards.
		JSONArray localAppList = new JSONArray();
		JSONArray nativeArr = getNativeAppList(context);
		for (int i = 0; i < nativeArr.size(); i++) {
			JSONObject temp = nativeArr.getJSONObject(i);
			temp.put("icon", ResourceManager.getResourcePathFormRes(temp.getString("icon")));
			localAppList.add(temp);
		}
		return localAppList.toJSONString();
	}

	private static JSONArray getNativeAppList(Context context) {
		JSONArray resultArr = new JSONArray();
		Storage dbUtil = new Storage();
		dbUtil.openDatabase("nativeAppInfo", null, null, 0);
		String result = dbUtil
				.executeSql("select appid, name, icon ,type ,ver,urlScheme ,bundleId ,packageName ,activityName, entryUrl, summary,param from nativeapp",
						new String[0]);
		JSONArray nativeArr = JSONObject.parseObject(result).getJSONArray("data");
		int size = nativeArr.size();
		// Android rows are kept only when the package manager finds their packageName. Rows of
		// every other type are always kept.
		for (int i = size - 1; i >= 0; i--) {
			JSONObject temp = nativeArr.getJSONObject(i);
			if (TYPE_ANDROID.equals(temp.getString("type"))) {
				// 只保留已安装的安卓应用
				try {
					context.getPackageManager().getPackageInfo(temp.getString("packageName"), 0);
					resultArr.add(temp);
					continue;
				} catch (PackageManager.NameNotFoundException e) {

				}
			} else {
				resultArr.add(temp);
			}
		}
		return resultArr;
	}

	/**
	 * 小程序的启动方法
	 * 
	 * @param context
	 * @param appId
	 * @param params
	 * @param jsUrl
	 * @return 是否启动成功
	 */
	public static boolean openMicroApp(Context context, String appId, String params, String jsUrl) {
		// Requires both an AppConfig for appId and a non-null model from SDKUtil.getInstance;
		// otherwise nothing starts and false is returned.
		boolean started = false;
		// 获取微应用配置

		AppConfig config = ConfigManager.getAppConfig(appId);
		if (config != null) {
			// The current app ID is set and adapted before the intent is built. The model is
			// marked used, given jsUrl and registered with SDKUtil before startActivity.
			AppManager.setCurrentAppId(config.getAppId());
			AppManager.adapte(config.getAppId());
			ActivityModel model = SDKUtil.getInstance();
			if (model != null) {
				Intent intent = new Intent();
				intent.setClassName(AppManager.getApp().getPackageName(), model.getClassName());
				intent.putExtra("jsonData", params);
				intent.putExtra("jsUrl", jsUrl);
				intent.putExtra("paramIsObject", true);
				intent.putExtra("model", model.getClassName());
				model.setUsed(true);
				model.setPageUrl(jsUrl);
				SDKUtil.addModel(model);
				context.startActivity(intent);
				started = true;
			}
		}
		return started;
	}

	private static boolean openInstalledApp(Context context, JSONObject params) {
		String packagename = null;
		if (params.containsKey("packageName")) {

			packagename = params.getString("packageName");
		}
		String className = null;
		if (params.containsKey("className")) {

			className = params.getString("className");
		}
		String param = JsonUtil.getJsonString(params, "param");
		boolean started;
		// Without a class name, the package's launcher activity is used; with one, an explicit
		// component is started and any start exception yields false.
		if (Tools.isStrEmpty(className)) {
			// 如果没有指定启动的界面启动该包名下的启动界面，
			started = startAppByPackageName(context, packagename, param);
		} else {
			// 打开指定界面
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.putExtra("data", param);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			ComponentName compName = new ComponentName(packagename, className);
			intent.setComponent(compName);
			started = false;
			try {
				context.startActivity(intent);
				started = true;
			} catch (Exception e) {
			}
		}
		return started;

	}

	/**
	 * Returns false when the package is not installed or has no launcher activity. Otherwise it
	 * starts the first matching launcher activity in a new task, with data in the "data" extra.
	 */
	private static boolean startAppByPackageName(Context context, String packageName, String data) {
		boolean started = false;
		PackageInfo pi;
		try {
			pi = context.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return started;
		}
		Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
		resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		resolveIntent.setPackage(pi.packageName);
		List<ResolveInfo> apps = context.getPackageManager().queryIntentActivities(resolveIntent, 0);
		ResolveInfo ri = apps.isEmpty() ? null : apps.iterator().next();
		if (ri != null) {
			String className = ri.activityInfo.name;
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.putExtra("data", data);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ComponentName cn = new ComponentName(ri.activityInfo.packageName, className);
			intent.setComponent(cn);
			try {
				context.startActivity(intent);
				started = true;
			} catch (Exception e) {
			}
		}
		return started;
	}

	/**
	 * Each JSON value is sent as a string form pair. The callback receives null for a null result
	 * or a non-200 code, and also when "state" is false or missing. Otherwise it receives the
	 * "result" string.
	 */
	private static void publish(JSONObject json, String action, Context context, final AppListCallBack callback)
			throws Throwable {
		HttpTask task = new HttpTask(context, action);

		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		Set<String> keys = json.keySet();
		Iterator<String> i = keys.iterator();
		while (i.hasNext()) {
			String key = i.next();
			params.add(new BasicNameValuePair(key, json.getString(key)));
		}
		task.setParams(params);
		task.request(new NetCallBack() {
			@Override
			public void callBack(NetResult result) {
				if (result == null) {
					// 处理请求异常等
					callback.callBack(null);
				} else {
					if (result.getCode() == 200) {
						JSONObject json = JSONObject.parseObject(result.getStringData());
						if (json.getBooleanValue("state")) {
							callback.callBack(json.getString("result"));
						} else {
							callback.callBack(null);
						}
					} else {
						callback.callBack(null);
					}
				}
			}
		});
	}

	/**
	 * 根据assets中config.xml的h5AppInterface节点创建H5应用接口实例
	 * 
	 * @param context
	 * @return 出错时为null
	 */
	public static H5AppInterface getH5AppInterface(Context context) {
		// Takes the text of the first h5AppInterface tag in assets config.xml and instantiates it
		// through its no-argument constructor. A missing file, a missing tag (className stays "",
		// so Class.forName fails) or a class that is not an H5AppInterface all return null. The
		// stream is closed by try-with-resources.
		try (InputStream is = context.getAssets().open("config.xml")) {
			String className = "";
			XmlPullParser pull = Xml.newPullParser();
			pull.setInput(is, "utf-8");
			int eventType = pull.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					String name = pull.getName();
					if ("h5AppInterface".equals(name)) {
						className = pull.nextText();
						break;
					}
				}
				eventType = pull.next();
			}
			return (H5AppInterface) Class.forName(className).getConstructor().newInstance();
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * 根据应用id启动应用
	 * 
	 * @param context
	 *            上下文
	 * @param appId
	 * @param params
	 * @return 是否启动成功
	 */
	public static boolean startAppByAppId(Context context, String appId, String params) {
		// An empty appId returns false. Otherwise the first row for that appid is passed to
		// startApp as a JSON string whose keys are the column names.
		boolean started;
		if (Tools.isStrEmpty(appId)) {
			started = false;
		} else {
			Storage dbUtil = new Storage();
			dbUtil.openDatabase("nativeAppInfo", null, null, 0);
			// 转义单引号，防止SQL注入
			String safeId = appId.replace("'", "''");
			String result = dbUtil
					.executeSql("select  appid, name, icon ,type ,ver,urlScheme ,bundleId ,packageName ,activityName, entryUrl, summary,param from nativeapp where appid='"
							+ safeId + "'", new String[0]);
			JSONArray nativeArr = JSONObject.parseObject(result).getJSONArray("data");
			if (nativeArr.size() > 0) {
				String appInfo = nativeArr.getString(0);
				started = startApp(context, appInfo, params);
			} else {
				started = false;
			}
		}
		return started;
	}
}
