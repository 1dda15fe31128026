/*
 * Hosts one page: onCreate reads the script url, initial data and slot name from the intent and
 * registers with SDKUtil, and loadPage runs the script in the engine, turning the JSON it returns
 * into a tree of widget models that becomes the content view. The main-thread handler, installed
 * into AppManager on each resume, lets other code reload the page or run an app script on it.
 * Forward navigation goes through AppStoreUtil; going back finishes the slots dropped from
 * SDKUtil's stack and fires 1onBack on the target page.
 */
package com.peldelia.emp.client.core;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.activitys.ActivityModel;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.component.exception.AppException;
import com.peldelia.emp.client.core.javascriptEngine.IJavascriptEngine;
import com.peldelia.emp.client.core.nativemodel.BaseContainerUIModel;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.extend.ExtenedManager;
import com.peldelia.emp.client.manager.AppManager;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.sdk.AppStoreUtil;
import com.peldelia.emp.client.sdk.SDKUtil;
import com.peldelia.emp.client.uitl.FileUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 页面：在js引擎中运行页面脚本(jsUrl)，并显示脚本描述的组件
 */
public class BaseActivity extends ActivityGroup {

	/**
	 * Taken from SDKUtil only when jsUrl is present; it stays null otherwise, and EventManager
	 * then skips this page.
	 */
	private IJavascriptEngine javascriptEngine;

	private String jsUrl;

	private String jsonData;

	private boolean paramIsObject;

	/**
	 * Slot class name this page occupies; goBack matches it against ActivityModel.getClassName,
	 * and onDestroy releases it through setUnUsed.
	 */
	private String model;

	/**
	 * 1：重新加载页面；2：运行msg.obj指定的当前应用中的脚本
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			try {
				if (msg.what == 1) {
					loadPage();
				} else if (msg.what == 2) {
					// msg.obj is appended to the current app's folder in the installed-apps dir,
					// e.g. "/a.js" under app x reads installed-apps dir + x + /a.js; a missing
					// file is raised as an AppException.
					javascriptEngine.evaluate(FileUtil.openStream(
							ResourceManager.getInstAppDir() + AppManager.getCurrentAppId() + msg.obj));
				}
			} catch (IOException e) {
				AppException.raise("脚本不存在：" + msg.obj);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		jsUrl = intent.getStringExtra("jsUrl");
		jsonData = intent.getStringExtra("jsonData");
		paramIsObject = intent.getBooleanExtra("paramIsObject", false);
		model = intent.getStringExtra("model");
		SDKUtil.addActivity(this);
		if (jsUrl != null) {
			javascriptEngine = SDKUtil.getJavascriptEngine();
			try {
				loadPage();
			} catch (IOException e) {
				AppException.raise("页面不存在：" + jsUrl);
			}
		}
	}

	private void loadPage() throws IOException {
		// Initial data becomes a global jsonData: null when absent, the raw text when it is
		// already an object literal, otherwise a quoted string, e.g. abc gives var jsonData =
		// "abc";.
		String data = jsonData == null ? "null" : paramIsObject ? jsonData : JSON.toJSONString(jsonData);
		javascriptEngine.evaluate("var jsonData = " + data + ";");
		// The script's last value is the page description; the engine returns objects as JSON
		// text, so it is parsed again here, and a script ending in undefined leaves the view
		// unchanged.
		Object ui = javascriptEngine.evaluate(FileUtil.openStream(jsUrl));
		if (ui != null) {
			BaseWidgetModel root = createUIModel(JSONObject.parseObject(ui.toString()), null);
			// render runs only after the whole tree is built, so containers can attach their
			// children's views.
			root.render();
			setContentView(root.getNativeWidget());
		}
	}

	/**
	 * 按组件注册表中的类型创建组件模型，children为其子组件；有id的组件以id放入页面的js引擎
	 */
	public BaseWidgetModel createUIModel(JSONObject json, BaseWidgetModel parent) {
		String type = json.getString("type");
		BaseWidgetModel widget;
		try {
			// The class name comes from ExtenedManager by type and needs a public constructor
			// taking BaseActivity; any reflection failure is reported as an unsupported type.
			widget = (BaseWidgetModel) Class.forName(ExtenedManager.getWidgetClass(type))
					.getConstructor(BaseActivity.class).newInstance(this);
		} catch (Exception e) {
			throw new AppException("不支持的组件类型：" + type);
		}
		widget.setJson(json);
		widget.creatUi();
		if (widget.getModelId() != null) {
			// Models are put before their children, so a later widget with the same id replaces
			// the earlier one in the engine.
			javascriptEngine.put(widget.getModelId(), widget);
		}
		// Only container parents collect children; children of a plain widget are still created
		// and registered but not attached.
		if (parent instanceof BaseContainerUIModel) {
			((BaseContainerUIModel) parent).add(widget);
		}
		JSONArray children = json.getJSONArray("children");
		for (int i = 0; children != null && i < children.size(); i++) {
			createUIModel(children.getJSONObject(i), widget);
		}
		return widget;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resumed page becomes the target of AppManager's handler, so messages reach the most
		// recently resumed page.
		AppManager.setHandel(handler);
	}

	@Override
	protected void onDestroy() {
		// The slot is freed only for pages started with a model name.
		SDKUtil.removeActivity(this);
		if (model != null) {
			SDKUtil.setUnUsed(model);
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is consumed and turned into goBack to the previous page with an empty object
			// instead of the default finish.
			pressBackKey();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 返回键：回到上一页面
	 */
	public void pressBackKey() {
		goBack(null, "{}", false);
	}

	public IJavascriptEngine getJavascriptEngine() {
		return javascriptEngine;
	}

	public LocalActivityManager getMactivityGroup() {
		return getLocalActivityManager();
	}

	/** 页面样式表：页面脚本同名的.css文件 */
	public String getCssPath() {
		// e.g. x/main.js gives x/main.css; a url not ending in .js is returned unchanged.
		return jsUrl.replaceAll("\\.js$", ".css");
	}

	/**
	 * 页面名转为页面脚本路径，已在安装目录中的路径不变
	 */
	public String getReallyPage(String url) {
		// Paths already under the installed-apps dir are returned as given; other urls become a
		// resource path converted by ResourceManager.
		if (url.startsWith(ResourceManager.getInstAppDir())) {
			return url;
		}
		return ResourceManager.convertHtmlFileName(ResourceManager.getResourcePathFromSrc(url));
	}

	/**
	 * 在空闲的页面槽位中打开页面
	 */
	public void gotoPage(String url, String json) {
		String page = getReallyPage(url);
		String appDir = ResourceManager.getInstAppDir();
		// The appId is the segment right after the installed-apps dir: with that dir /d/ and page
		// /d/x/p.js, appId is x; a page with no further '/' makes substring throw.
		String appId = page.substring(appDir.length(), page.indexOf('/', appDir.length()));
		AppStoreUtil.openMicroApp(this, appId, json, page);
	}

	/**
	 * 回退到上一页面(url为null)或栈中该url的页面，关闭其上的页面，并触发其onBack事件
	 */
	public void goBack(String url, String json, boolean paramIsObject) {
		// Snapshot taken before the lookup; after removeAll, closed holds exactly the entries the
		// lookup took off SDKUtil's stack, e.g. a stack [A,B,C] left as [A] closes B and C.
		List<ActivityModel> closed = new ArrayList<ActivityModel>(SDKUtil.getStack());
		ActivityModel target = url == null ? SDKUtil.getNextTop() : SDKUtil.getTopActivityModelByUrl(getReallyPage(url));
		closed.removeAll(SDKUtil.getStack());
		// Iterates a copy because pages remove themselves from that list in onDestroy; the target
		// page is kept and gets its onBack event instead of being opened again.
		for (Activity activity : new ArrayList<Activity>(SDKUtil.getActivities())) {
			BaseActivity page = (BaseActivity) activity;
			for (ActivityModel m : closed) {
				if (m.getClassName().equals(page.model)) {
					page.finish();
				}
			}
			if (target != null && target.getClassName().equals(page.model)) {
				page.fireOnBackEvent(json, paramIsObject);
			}
		}
	}

	/**
	 * Four-argument form whose third argument is ignored.
	 */
	public void goBack(String url, String json, String unused, boolean paramIsObject) {
		goBack(url, json, paramIsObject);
	}

	/**
	 * 调用页面的1onBack，paramIsObject时json作为对象传入
	 */
	public void fireOnBackEvent(String json, boolean paramIsObject) {
		// With paramIsObject the text is parsed by fastjson first, so the handler receives an
		// object rather than a string.
		EventManager.callBack(this, "1onBack", paramIsObject ? JSON.parse(json) : json);
	}
}
