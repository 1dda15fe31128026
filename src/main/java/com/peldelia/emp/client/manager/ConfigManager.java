/*
 * Loads, caches and saves the client configuration and each app's configuration as XML. init
 * parses clientConfig.xml, then fills the appConfigs map, then runs GlobalManager.init. App
 * configs come first from the asset templates, then from the installed app directories, so an
 * installed app replaces a template with the same id. getAppConfig parses one app's file on demand
 * and caches it, and reloadAppConfig drops the cached entry first. saveClientConfig writes the
 * file and then runs init again.
 */
package com.peldelia.emp.client.manager;

import android.content.res.AssetManager;

import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.manager.config.AppConfig;
import com.peldelia.emp.client.manager.config.ClientConfig;
import com.peldelia.emp.client.uitl.ConfigUtil;
import com.peldelia.emp.client.uitl.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 配置管理器
 * 
 */
public class ConfigManager {
	/**
	 * This path is relative to one app's directory and is joined onto it by getAppConfigFile and
	 * loadAppsConfig.
	 */
	public static final String APP_CONFIG_FILE_NAME = "config/appConfig.xml";// 应用配置文件名称

	static final String ROOT = "config";

	private static ClientConfig clientConfig = null;// 当前客户端配置

	private static HashMap<String, AppConfig> appConfigs = new HashMap<String, AppConfig>();// 当前所有应用配置

	/**
	 * This is set when the class loads, so ResourceManager's config directory must be known by
	 * then.
	 */
	private static String clientConfigFile = ResourceManager.getConfigDir()+ "clientConfig.xml";//客户端配置文件

	

	// 初始化配置文件信息
	public static void init() {
		clientConfig = (ClientConfig) ConfigUtil.parse(clientConfigFile,
				ClientConfig.class);
		loadAppsConfig();	
		GlobalManager.init();
	}

	// 获取客户端配置
	public static ClientConfig getClientConfig() {
		// Before init this only logs and still returns null.
		if (clientConfig == null) {
			Log.d("ConfigManager", "应用未初始化");
		}
		return clientConfig;
	}

	// 保存客户端配置
	public static void saveClientConfig(ClientConfig clientConfig) {
		ConfigUtil.saveXml(clientConfigFile, clientConfig, ROOT);
		// Re-running init puts into the existing map without clearing it, so configs from earlier
		// loads stay unless overwritten.
		init();
	}
	
	// 保存应用配置
	public static void saveAppConfig(AppConfig appConfig){
		// The file always goes to the installed app's path, even for a config first read from
		// assets.
		ConfigUtil.saveXml(getAppConfigFile(appConfig.getAppId()), appConfig, ROOT);
	}



	public static AppConfig getAppConfig(String appId) {
		AppConfig cfg = appConfigs.get(appId);
		if (cfg == null) {
			// A null parse result is not stored (readers of getAppConfigs expect configs), so it is
			// parsed once more on the next call.
			cfg = (AppConfig) ConfigUtil.parse(getAppConfigFile(appId), AppConfig.class);
			if (cfg != null) {
				appConfigs.put(appId, cfg);
			}
		}
		return cfg;
	}
	
	public static AppConfig reloadAppConfig(String appId) {
		appConfigs.remove(appId);
		return getAppConfig(appId);
	}

	// 移除应用配置
	public static void removeAppConfig(String appId) {
		appConfigs.remove(appId);
	}
	
	/**
	 * Callers get the live map, so changes made through it, or later puts, are shared.
	 */
	public static HashMap<String, AppConfig> getAppConfigs(){
		return appConfigs;
	}

	/**
	 * For example, install dir "/data/apps/" and "demo" give
	 * "/data/apps/demo/config/appConfig.xml" on a "/" separator.
	 */
	private static String getAppConfigFile(String appId) {
		return ResourceManager.getInstAppDir() + appId + File.separator
				+ APP_CONFIG_FILE_NAME;
	}

	//获取所有应用的配置信息
    public static void loadAppsConfig(){
       
    	//获取已安装应用目录
       ArrayList<String> list = FileUtil.getSubDirs(ResourceManager.getInstAppDir());
      
       // If the install directory cannot be listed, the asset templates are skipped as well.
       if(list!=null){
    	 	
    		// 加载Asset目录应用配置
            AssetManager assets = AppManager.getApp().getAssets();
            String[] appNames; 
            AppConfig appConfig;
            try {	
            	appNames = assets.list("systemTemplate/apps");
            	
            	for (int i = 0; i < appNames.length; i++) {
            		String configPath = "systemTemplate/apps/" + appNames[i] + "/config/appConfig.xml";
 	            	appConfig =  (AppConfig) ConfigUtil.parse(ResourceManager.convertToAssetPath(configPath), AppConfig.class);
 	            	if(appConfig!=null){
 	            		// Template configs go in first, so the installed loop below can replace
 	            		// them by appId.
 	            		appConfigs.put(appConfig.getAppId(), appConfig);
 	            	}
            	}	       
     		}catch (IOException e) {
     			e.printStackTrace();
     		}
             
            //加载文件目录应用配置
    		for(int i=0;i<list.size();i++){

    	        try{
    	        	// A config that fails to parse makes getAppId throw; the Throwable is logged
    	        	// and loading moves on to the next directory.
    	        	appConfig =  (AppConfig) ConfigUtil.parse(list.get(i)+ File.separator + APP_CONFIG_FILE_NAME, AppConfig.class);	
    	        	appConfigs.put(appConfig.getAppId(), appConfig);
    	        }catch(Throwable e){
    	        	 Log.e("configManager" ,"加载应用失败"+APP_CONFIG_FILE_NAME);    	        	
    	        }
    	        
    		}
       }
    }

	// 获取屏幕方向
	public String getOrientation() {
		
		return ConfigManager.clientConfig.getOrientation();
	}
}
