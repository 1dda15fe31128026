/*
 * Holds process-wide state in static fields: the current app id, the Application, and the Handler
 * that debug code posts refresh messages to. Per app, it also records which skin and dpi to use.
 * adapte tries, for the current dpi, the client theme's skin.xml, then the app config's theme, and
 * finally "default", checking the file system before assets each time. setCurrentSkinId saves the
 * new theme and then re-runs adapte for the current app. setApp must be called before adapte,
 * which opens assets through the stored Application.
 */
package com.peldelia.emp.client.manager;

import android.app.Application;
import android.os.Handler;

import com.peldelia.emp.client.core.App;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.manager.config.ClientConfig;
import com.peldelia.emp.client.uitl.FileUtil;
import com.peldelia.emp.client.uitl.Tools;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

/**
 * 目前应用
 * 
 */
public class AppManager {

	/**
	 * Downloader compares downloads against this id to decide whether the UI must reload; it stays
	 * null until set.
	 */
	private static String currentAppId = null;
	
	private static Application app  = null;
	
	/**
	 * Receives message 1 for a page refresh and message 2 carrying a script path; callers catch
	 * the failure when it is still null.
	 */
	private static Handler  handel = null;
	

	public static Handler getHandel() {
		return handel;
	}


	public static void setHandel(Handler handel) {
		AppManager.handel = handel;
	}


	public static String getCurrentAppId() {
		return currentAppId;
	}


	public static Application getApp() {
		return app;
	}


	public static void setApp(Application app) {
		AppManager.app = app;
	}


	public static void setCurrentAppId(String currentAppId) {
		AppManager.currentAppId = currentAppId;
	}
	
	public static void setCurrentSkinId(String currentSkinId) {
		
		// An empty id is only logged, and the saved theme stays as it was.
		if(Tools.isStrEmpty(currentSkinId)){
			Log.e("app","皮肤ID不能为空");
		}else{
			
			ClientConfig config = ConfigManager.getClientConfig();
			config.setTheme(currentSkinId);
			// saveClientConfig also re-runs ConfigManager.init, so the configs are reparsed before
			// adapte reads the theme.
			ConfigManager.saveClientConfig(config);
			adapte(currentAppId);
		}	
	}

	public static List<App> getAppList() {
		return null;
	}

	//不同应用适配记录
	private static HashMap<String,String> appAdapte = new HashMap<String,String>();
	/**
	 * Keys are the app id plus a suffix, for example "demo_SKIN"; the result is null until adapte
	 * has run for that app.
	 */
	public static String getAdapteSkin(String appId){
		return appAdapte.get(appId+"_SKIN");
	}
	
	public static String getAdapteDpi(String appId){
		return appAdapte.get(appId+"_DPI");
	}
	
	/**
	 * 适配(主要适配 dpi/skin 规则：
	 * 若应用有对应 dpi/skin 则优先使用)
	 */
	public static void adapte(String appId){

		//先匹配目前的设定
		String fileName = ResourceManager.getResourceAbsPathFormRes(appId,ConfigManager.getClientConfig().getTheme(), GlobalManager.getDpiMode(), "/skin.xml");

		String assetPath = ResourceManager.convertToAssetPath(fileName);
	
		if (FileUtil.isFileExist(fileName)) { // file system
			appAdapte.put(appId+"_DPI", GlobalManager.getDpiMode());
			appAdapte.put(appId+"_SKIN", ConfigManager.getClientConfig().getTheme());
		} else {// assets 目录是否有该文件
			try {
				// Opening and closing the file only tests that it exists; an IOException sends
				// control to the app-theme fallback.
				app.getAssets().open(assetPath.replace("assets://", "")).close();	
				appAdapte.put(appId+"_DPI", GlobalManager.getDpiMode());
				appAdapte.put(appId+"_SKIN", ConfigManager.getClientConfig().getTheme());
			}
			catch (IOException e) {
				if (Log.isError()) {
					android.util.Log.e("error", e.getMessage(), e);
				}
				e.printStackTrace();
				//若没有找到则再匹配应用配置里的skin和dpi
				String appSkin = ConfigManager.getAppConfig(appId).getTheme();		
				fileName = ResourceManager.getResourceAbsPathFormRes(appId,appSkin, GlobalManager.getDpiMode(), "/skin.xml");
				assetPath = ResourceManager.convertToAssetPath(fileName);
				if (FileUtil.isFileExist(fileName)) { // file system
					appAdapte.put(appId+"_DPI", GlobalManager.getDpiMode());
					appAdapte.put(appId+"_SKIN", appSkin);
				} else {// assets 目录是否有该文件
					try {
						app.getAssets().open(assetPath.replace("assets://", "")).close();	
						appAdapte.put(appId+"_DPI", GlobalManager.getDpiMode());
						appAdapte.put(appId+"_SKIN", appSkin);
					}
					catch (IOException e1) {
						e1.printStackTrace();	
						//出错的默认
						appSkin = "default";		
						appAdapte.put(appId+"_DPI", GlobalManager.getDpiMode());
						appAdapte.put(appId+"_SKIN", appSkin);
					}
				}
			}
		}
	}
}
