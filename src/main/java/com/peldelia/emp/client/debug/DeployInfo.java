/*
 * Pulls changed resource files from a debug server into the installed apps and records how far
 * each app is synced. UpdateAllFile sends every cached app config's id and stored debug time, then
 * downloads each listed file through Downloader.updateFile. waitingUpdateFile does the same for
 * the single app named in a "getModifyFileList" reply. Both requests go through httpSend, and both
 * finish by saving the server's lastUpdateTime into that app's config. When the top page is the
 * portal menu script, message 1 is posted to AppManager's handler so the page refreshes.
 */
package com.peldelia.emp.client.debug;

import android.os.Handler;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.http.HttpClient;
import com.peldelia.emp.client.manager.AppManager;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.config.AppConfig;
import com.peldelia.emp.client.sdk.SDKUtil;
import com.peldelia.emp.client.uitl.JsonUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DeployInfo {
	
	//更新所有文件列表
	public static void UpdateAllFile() throws Throwable{
		
	    // This is ConfigManager's own cached map, not a copy; if it is null, no request is sent at
	    // all.
	    HashMap<String, AppConfig> appMap = ConfigManager.getAppConfigs();
	    if(appMap != null){
			JSONArray apps = new JSONArray();
			Iterator<Map.Entry<String, AppConfig>>  iter = appMap.entrySet().iterator();
			while(iter.hasNext()){
				Map.Entry<String, AppConfig> entry = iter.next();
				AppConfig config = entry.getValue();
				JSONObject postData = new JSONObject();
				postData.put("appId", config.getAppId());
				// The debug time is the lastUpdateTime saved by updateConfigTime on an earlier
				// pass, so the server can list only files newer than it.
				postData.put("lastUpdateTime",config.getDebugTime());
				apps.add(postData);
			}
			
	    	JSONObject pkg = new JSONObject();
			pkg.put("funcId", "getUpdateFileList");
			pkg.put("postData", apps);
			Log.d("DebugServices","开始获取全部更新文件列表...");
			pkg = httpSend(pkg);
			Log.d("DebugServices","获取全部更新文件列表...."+ pkg);
			// The apps variable is reused here to hold the reply's per-app list, each entry
			// carrying appId, updateFilesPath and lastUpdateTime.
			apps = pkg.getJSONArray("updateFiles");
			
			if(apps == null || apps.size() == 0){
				return;
			}
			
	    	for(int i=0;i<apps.size();i++){
				JSONObject app = apps.getJSONObject(i);
				
				String appId = app.getString("appId");
				JSONArray files = app.getJSONArray("updateFilesPath");
				if(files == null || files.size() == 0){
					continue;
				}
				
				
				for(int j = 0;j<files.size(); j++){
					Downloader.updateFile(appId,files.getString(j));
				}
				// The time is saved only after every file of this app has downloaded; if a
				// download throws, the loop stops and the old time stays, so the next pass asks
				// for the same files again.
				updateConfigTime(appId,app.getString("lastUpdateTime"));
				
			}
	    	
    	    //当前页面是主页时刷新
			try {	 
				// A missing top page or an unset handler throws here and is only logged, so file
				// syncing still counts as done.
				if (SDKUtil.getTop().getPageUrl().contains("/portal/src/_emp__menu.js")) {
					Handler handler = AppManager.getHandel();
					handler.sendEmptyMessage(1);
				}			
	    		 
	
	     	} catch (Exception e) {
	    		  Log.d("refresh","自动刷新执行异常，未初始化app及handle"); 
	    	}

	    
	    }
	}
	
	/**等待更新文件
	 * @throws Exception
	 */
	public static void waitingUpdateFile() throws Exception  {
		
    	JSONObject pkg = new JSONObject();
		pkg.put("funcId", "getModifyFileList");
		
		Log.d("DebugServices","等待文件更新......");
		// The call blocks until the server answers or the HttpClient timeout passes; any
		// non-success status throws before any file is touched.
		JSONObject app = httpSend(pkg);
		
		Log.d("DebugServices","开始文件更新......");
		String appId = app.getString("appId");
		JSONArray files = app.getJSONArray("modifyFilesPath");
		// With no files, the method returns before updateConfigTime, so the stored time is left
		// unchanged.
		if(files == null || files.size() == 0){
			return;
		}
	
		for(int j = 0;j<files.size(); j++){
			Downloader.updateFile(appId,files.getString(j));
		}	    
		try {	 
			if(SDKUtil.getTop().getPageUrl().contains("/portal/src/_emp__menu.js")){
				 Handler handler = AppManager.getHandel();
				 handler.sendEmptyMessage(1);
			}			
 		 
	
 	      } catch (Exception e) {
 		      Log.d("refresh","自动刷新执行异常，未初始化app及handle"); 
 	      }
 	      
		updateConfigTime(appId,app.getString("lastUpdateTime"));
	}
	
	
	/*
	*发请求给调试服务器
	*/
	private static JSONObject httpSend(JSONObject pkg) throws Exception  {

		HttpClient httpClient = new HttpClient();
		httpClient.setRequestURL(DebugServices.getDebugServerUrl());
		// The whole package goes as one form field named data, holding single-line JSON.
		String data = "data=" + JsonUtil.toOneLineString(pkg);
		
		Log.d("DebugServices",DebugServices.getDebugServerUrl()+"?" +data);
		httpClient.setTimeout(60);
		httpClient.send(data, "UTF8");
		// A missing response body is treated as no answer from the server.
		if (httpClient.getOutputStream() == null)
			throw new RuntimeException("调试服务器无响应");
		String result = httpClient.getOutputStream().toString("UTF8");
		JSONObject ret =  JSONObject.parseObject(result);
		// The status is compared ignoring case, so "SUCCESS" passes; a missing or other status
		// throws.
		if (!"success".equalsIgnoreCase(JsonUtil.getJsonString(ret, "status")))
			throw new RuntimeException("调试服务器处理错误");
	
		return ret;

	}
	
	/**
	 * The appId must have a config that ConfigManager can parse, since the result is used without
	 * a null check.
	 */
	private static void updateConfigTime(String appId,String time){
		AppConfig config = ConfigManager.getAppConfig(appId);
		if(config == null){
			config = ConfigManager.reloadAppConfig(appId);
		}
		// getAppConfig returns the cached object, so the new time is seen at once through
		// getAppConfigs as well as saved to the app's config file.
		config.setDebugTime(time);
		ConfigManager.saveAppConfig(config);
	}
		
	
}
