/*
 * Exposes a static entry point for a host app to list, install, remove and open micro apps,
 * passing most app-store calls straight to AppStoreUtil. Opening a micro app looks up its
 * AppConfig in ConfigManager and marks it as the current app in AppManager. It then turns the
 * homepage or a given url into a resource path, borrows an unused ActivityModel slot from SDKUtil,
 * pushes that slot onto SDKUtil's stack and starts the slot's activity. init must run first,
 * because it fills the slot list and stack that openMicroApp depends on.
 */
package com.peldelia.emp.client.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.application.update.installer.AppInstallManager;
import com.peldelia.emp.client.core.activitys.ActivityModel;
import com.peldelia.emp.client.manager.AppManager;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.manager.config.AppConfig;
import com.peldelia.emp.client.uitl.FileUtil;
import com.peldelia.emp.client.uitl.ImageUtil;
import com.peldelia.emp.client.uitl.JsonUtil;
import com.peldelia.emp.client.uitl.Log4j;
import com.peldelia.emp.client.uitl.Tools;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;

public class PeldeliaSDK{

	
	/**
	 * 程序入口
	 * @param app Application对象
	 */
	public static void init(Application app){
		SDKUtil.init(app, true);
	}
	
	
	/**
	 * 获取授权的应用列表
	 * @param context Activity
	 * @param userId 用户ID
	 * @param callback 回调方法
	 */
	public static void getUserAppList(final Activity context,String userId,AppListCallBack callback){
		AppStoreUtil.getUserAppList(context,userId,callback);
	}
	
	/**
	 * 获取本地已安装应用
	 * @return 应用列表Json字符串
	 */
	public static String getLocalAppList(Context context){
		return AppStoreUtil.getLocalAppList(context);
	}
	
	
	/**
	 * 启动应用
	 * @param context 上下文
	 * @param appInfo 应用信息
	 * @param paramData 启动参数
	 * @return 成功返回true
	 */
	public static boolean startApp(Context context,String appInfo,String paramData){
		return AppStoreUtil.startApp(context,appInfo,paramData);
	}
	
	/**
	 * 通过应用ID启动应用
	 * @param context 上下文
	 * @param appId 应用ID
	 * @return 成功返回true
	 */
	public static boolean startAppByAppId(Context context,String appId,String paramData){
		return AppStoreUtil.startAppByAppId(context,appId, paramData);
	}
	
	/**
	 * Builds a JSON array of installed app configs, iterated in sorted key order so the output
	 * order is stable, and leaves out the entry whose app id is "com.peldelia.mwork".
	 */
	private static String getInstalledApp(){
		HashMap<String, AppConfig> list = ConfigManager.getAppConfigs();
		Object[] key_arr = list.keySet().toArray();
		Arrays.sort(key_arr);
		JSONArray array = new JSONArray();
		for(Object key : key_arr){
			AppConfig app = list.get(key);
			
			// The constant comes first in the equals call, so a config with a null app id is kept
			// rather than throwing.
			if("com.peldelia.mwork".equals(app.getAppId())){
				continue;
			}
			
			JSONObject obj = JsonUtil.toJSON(app);
			String icon = app.getIcon();
    		//路径替换为URI方式
    		if(!Tools.isStrEmpty(icon)){
    			icon = ResourceManager.getResourcePathFormRes(app.getAppId(),icon);
        		obj.put("icon",icon);
    		}
			array.add(obj);
		}
		return array.toString();
	}
	
	/**
	 * 查询应用是否已经安装
	 * @param
	 * 	appId 应用id
	 * @return
	 * 	true 已经安装 false 没有安装
	 */
	public static boolean isAppInstalled(String appId){
		return AppStoreUtil.isAppInstalled(appId);
	}
	
	/**
	 * 打开微应用并加载相应页面
	 * @param context
	 * @param appId
	 * 			应用id
	 * @param paramData
	 * 			启动参数
	 * @param url
	 * 			微应用页面路径
	 * @return
	 * 		  true 成功 false 失败
	 */
	public static boolean openMicroApp(Context context,String appId,String paramData,String url){
			// Returns false when appId has no config or when all slots are in use. In the second
			// case the current app id and the adapte call have already been applied, even though
			// nothing is started.
			boolean flag= false;
            AppConfig config = ConfigManager.getAppConfig(appId);
            
            if(config!=null){
            	AppManager.setCurrentAppId(config.getAppId());
            	AppManager.adapte(config.getAppId());
            	String jsUrl = ResourceManager.getResourcePathFromSrc(config.getHomepage());
            	// A non-empty url replaces the homepage; null or "" keeps the homepage, which is
            	// how the three-argument startMicroAppByAppId opens the start page.
            	if(url!=null&&url.length()>0){
            		jsUrl = ResourceManager.getResourcePathFromSrc(url);
				}
				jsUrl = ResourceManager.convertHtmlFileName(jsUrl);
            
				// This is null when every slot returned by SDKUtil is marked used.
				ActivityModel model = SDKUtil.getInstance();
            
				if(model!=null){
				Intent intent = new Intent();
				// The target is the slot's activity class inside the host package, so each slot
				// class name must resolve to an activity in that package.
				intent.setClassName(AppManager.getApp().getPackageName(), model.getClassName());
				intent.putExtra("jsonData", paramData);
				intent.putExtra("jsUrl", jsUrl);
				intent.putExtra("paramIsObject", false);
				intent.putExtra("model", model.getClassName());
				// The slot is marked used and given its page url before it is pushed and started;
				// only SDKUtil.setUnUsed releases it again.
				model.setUsed(true);
				model.setPageUrl(jsUrl);
				SDKUtil.addModel(model);
				context.startActivity(intent);
				flag = true;
               }
            }
		return flag;
	}
	
	/**
	 * 卸载微应用
	 * @param 
	 * 	context 上下文
	 * @param
	 * 	appId
	 * @return
	 *   true 成功 false 失败
	 */
	public static boolean uninstallMicroApp(Context context,String appId){
		
		// Files are deleted before the config entry is removed, so an IOException while deleting
		// leaves the config in place and returns false.
		boolean flag = false;
		String appDir = ResourceManager.getInstAppDir()+appId;
		
		try {
			FileUtil.deleteFile(appDir);
			ConfigManager.removeAppConfig(appId);
			flag = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return flag;
	}
	
	
	/**
	 * 打开微应用并加载相应页面
	 * @param context
	 * @param appId
	 * 			应用id
	 * @param paramData
	 * 			启动参数
	 * @param url
	 * 			微应用页面路径
	 * @return
	 * 		  true 成功 false 失败
	 */
	public static boolean startMicroAppByAppId(Context context,String appid,String paramData,String url){
		// Initializes the image cache with the caller's context before the app opens; the returned
		// cache is ignored.
		ImageUtil.getIImageCache(context);
		return openMicroApp(context, appid, paramData, url);
	}
	
	/**
	 * 通过微应用id启动微应用
	 * @param context
	 * @param appid
	 * 			应用id
	 * @param paramData
	 * 			启动参数
	 * @return
	 * 		  true 成功 false 失败
	 */
	public static boolean startMicroAppByAppId(Context context,String appid,String paramData){	
		ImageUtil.getIImageCache(context);
		return openMicroApp(context, appid, paramData,"");
	}
	
	/**
	 * 安装微应用
	 * @param context
	 * 		  上下文
	 * @param appid
	 * 		  微应用id
	 * @param sourceFile
	 * 		  本地微应用安装包路径
	 * @return
	 * 		 true 成功
	 * 		 false 失败
	 */
	public static boolean installMicroApp(Activity context,String appid,String sourceFile){	
				return AppInstallManager.installApp(sourceFile, false);
	}
	
	/**
	 * Logs the installed list and two install checks, then opens "com.peldelia.mwork" on its
	 * homepage with empty parameters.
	 */
	public static void test(Context context){
		
		String apps = getInstalledApp();
		Log4j.debug("开始获取应用列表："+apps);
		
		Log4j.debug("应用是否安装：应用商店："+isAppInstalled("com.peldelia.mwork"));
		Log4j.debug("应用是否安装：测试应用："+isAppInstalled("test"));
		
		openMicroApp(context, "com.peldelia.mwork", "{}", "");
	}
}
