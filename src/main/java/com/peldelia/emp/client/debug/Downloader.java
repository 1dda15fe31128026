/*
 * Fetches one file of an app from the debug server and installs it, then tells the UI what to
 * reload if that app is the current one. The body is first written to a fixed temp file in the
 * update directory. The target path is then checked with isInside to stay under the app's install
 * directory before the temp file is copied there. Afterwards the file name picks the reaction: CSS
 * clears CssManager, .prop reloads values, appConfig.xml reloads the config, and .js posts message
 * 1 or 2 to AppManager's handler.
 */
package com.peldelia.emp.client.debug;

import android.app.Application;
import android.os.Handler;
import android.os.Message;

import com.peldelia.emp.client.http.HttpClient;
import com.peldelia.emp.client.manager.AppManager;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.CssManager;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.manager.ValuesManager;
import com.peldelia.emp.client.sdk.SDKUtil;
import com.peldelia.emp.client.uitl.FileUtil;
import com.peldelia.emp.client.uitl.JsonUtil;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

public class Downloader {
	
	/**
	 * 更新文件
	 * @throws Exception 
	 */
	public static void updateFile(String appId ,String fileName) throws Exception{
		
		// The request names the function, the app and the file path exactly as the server listed
		// it.
		JSONObject pkg = new JSONObject();
		pkg.put("funcId", "downloadFile");
		pkg.put("appId", appId);
		pkg.put("filePath",fileName);

		HttpClient httpClient = new HttpClient();
		httpClient.setRequestURL(DebugServices.getDebugServerUrl());
		// This timeout value is larger than the 60 that httpSend uses for list requests.
		httpClient.setTimeout(300);
		httpClient.send("data=" + JsonUtil.toOneLineString(pkg), "UTF8");
		
		Log.d("DebugServices","开始文件更新："+appId+"|"+fileName);
		// On a failed request, nothing is written and the status code goes into the exception.
		if (!httpClient.isSuccess())
			throw new RuntimeException("网络请求异常，状态码："
					+ httpClient.getStatusCode());
		

		
		//临时文件路径
		String tmpFile = ResourceManager.getUpdateDir() + "debugUpdateFile.tmp";
		
		// One fixed temp name is reused by every download, so calls must not overlap; deleting
		// first drops leftovers from a run that failed midway.
		FileUtil.deleteFile(tmpFile);
		
		//把文件内容暂存到临时文件
		FileUtil.write(tmpFile, httpClient.getOutputStream().toByteArray());

		//工程中更新文件的正确路径
		fileName = fileName.replaceAll("\\\\", "/");
		// Backslashes are turned into slashes first, and the name is appended directly. For
		// example, install dir "/data/apps/", appId "demo" and "\js\a.js" give
		// "/data/apps/demo/js/a.js", so names are expected to start with a separator.
		String destFile = ResourceManager.getInstAppDir() + appId + fileName;

		File appDir = new File(ResourceManager.getInstAppDir() + appId);
		// Both checks use canonical paths, so an appId like "../x" or a name like "/../../other"
		// is refused; the temp file is removed before the throw.
		if (!isInside(new File(ResourceManager.getInstAppDir()), appDir)
				|| !isInside(appDir, new File(destFile))) {
			FileUtil.deleteFile(tmpFile);
			throw new RuntimeException("文件路径无效：" + appId + "|" + fileName);
		}

		//把临时文件复制到正确路径
		FileUtil.copyFile2File(tmpFile, destFile);

        FileUtil.deleteFile(tmpFile);
         

        //判断当前应用是否修改
	    if(AppManager.getCurrentAppId().equals(appId)){
	    	
	    	//如果当前修改的是debug文件  不做操作
	    	if(fileName.contains("_emp__debug__")){
	    		// Files whose names contain the debug marker are written but trigger no reload.
	    		return;
	    	}
	    	
	    	if (fileName.indexOf(".css") != -1) {
	    		 CssManager.clear();
	    		 try {	
	    			 Handler handler = AppManager.getHandel();
	    			 handler.sendEmptyMessage(1);
	    		 } catch (Exception e) {
	   		          Log.d("refresh","自动刷新执行异常，未初始化app及handle"); 
	   	         }
	    	}
	        // The checks below are separate ifs, so a name matching several of them runs each
	        // branch in turn.
	        if (fileName.indexOf(".prop") != -1) {
	        	Application app = AppManager.getApp();
	        	ValuesManager.initValues(app.getApplicationContext());
	    		 try {		
	    			 Handler handler = AppManager.getHandel();
	    			 handler.sendEmptyMessage(1);
		    	   } catch (Exception e) {
		    		  Log.d("refresh","自动刷新执行异常，未初始化app及handle"); 
		    	  }
	    	}   
	        
	        if (fileName.indexOf("appConfig.xml") != -1) {
	        	try {	
	        		// reloadAppConfig drops the cached entry and parses the new file, so readers
	        		// see the update at once.
	        		ConfigManager.reloadAppConfig(appId);
	        	} catch (Exception e) {
		    		  Log.d("refresh","更新配置文件异常："+e.getMessage()); 
	        	}
	        		
	    	}   
	        // indexOf also matches names such as "data.json", which then take this branch too.
	        if (fileName.indexOf(".js") != -1){
	        	try {	   
	        		String topFileName = SDKUtil.getTop().getPageUrl();	
	        		    // The last path segment is kept with its slash, so "/portal/src/list.js"
	        		    // becomes "/list.js" and is compared with the downloaded name in the same
	        		    // form.
	        		    topFileName = topFileName.substring(topFileName.lastIndexOf("/"));
	        		    String downFileName = fileName.substring(fileName.lastIndexOf("/"));
	        		    // If the changed script is the page on top, message 1 reloads the page;
	        		    // otherwise message 2 carries the script path in obj.
	        		    if(downFileName.equals(topFileName)){  		
		        		 Handler handler = AppManager.getHandel();
						handler.sendEmptyMessage(1);
	        		}else{
	        			Handler handler = AppManager.getHandel();
	   					Message msg = new Message();
	   					msg.what = 2;
	   					msg.obj = fileName;
	   					handler.sendMessage(msg);
	        		}
	        		 
	    		} catch (Exception e) {
	    		  Log.d("refresh","自动刷新执行异常，未初始化app及handle"); 
	    	    }
	        }
	    }
		  
	
	} 

	/**
	 * Canonical paths resolve ".." and links before comparing, and a target equal to the base
	 * counts as inside.
	 */
	private static boolean isInside(File base, File target) throws IOException {
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		if (targetPath.equals(basePath)) {
			return true;
		}
		// The trailing separator keeps "/apps/demo2" from passing as inside "/apps/demo".
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return targetPath.startsWith(prefix);
	}
	
}
