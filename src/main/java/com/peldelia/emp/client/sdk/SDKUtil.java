/*
 * Holds the process-wide runtime state for micro apps. This state consists of fifteen reusable
 * activity slots, a back stack of the slots currently showing pages, the list of live activities
 * and a pool of preloaded JavaScript engines. init must be called once from the Application before
 * any other method, because it creates these lists, loads resources and configs, and seeds the
 * engine pool with one engine now and five more on a background thread. It also registers a
 * receiver that forwards message broadcasts to the newest activity. Slots are taken with
 * getInstance, pushed with addModel and freed with setUnUsed, and the stack helpers pop back to a
 * page by url.
 */
package com.peldelia.emp.client.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.application.init.ClientInitManager;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.Constants;
import com.peldelia.emp.client.core.activitys.ActivityModel;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.component.msg.PushService;
import com.peldelia.emp.client.core.javascriptEngine.IJavascriptEngine;
import com.peldelia.emp.client.core.javascriptEngine.JavascriptEngineFactory;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.extend.ExtenedManager;
import com.peldelia.emp.client.manager.AppManager;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.GlobalManager;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.manager.ValuesManager;
import com.peldelia.emp.client.uitl.Act;
import com.peldelia.emp.client.uitl.CrashHandler;
import com.peldelia.emp.client.uitl.ImageUtil;
import com.peldelia.emp.client.uitl.Log4j;
import com.peldelia.emp.client.uitl.Tools;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.IOException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SDKUtil {

	/**
	 * Created and registered at the end of init.
	 */
	private static BroadcastReceiver receiver;

	/**
	 * Synchronized because the pool-filling thread adds engines while the UI thread takes them.
	 */
	static List<IJavascriptEngine> jsContextList;
	
	
	/**
	 * The fixed set of slots built in init; getInstance returns null once all of them are used.
	 */
	static List<ActivityModel> modelList;
	
	/**
	 * The back stack of open slots with the top at the end; its entries are the same objects held
	 * in modelList.
	 */
	static List<ActivityModel> stack;
	
	
	/**
	 * Kept in the order activities were added; the broadcast receiver always targets the last one.
	 */
	static ArrayList<Activity> activities;
	
	
	public static String coreJs;
	
	/**
	 * Passed to JavascriptEngineFactory for every engine; init sets it to 2.
	 */
	private static int javascriptEngineType;
	
	
	/**
	 * Only setInit changes this; init itself never sets it.
	 */
	private static boolean isInit = false;

	public static boolean isSDK = false;
	
	private static Application app = null;
	
	/**
	 * Order matters: app is stored first because initAdapt and loadSystemLibrary read it, and the
	 * lists exist before engines, slots or the receiver use them.
	 */
	public static  void init(final Application app,boolean isSDK){
		SDKUtil.app = app;
		SDKUtil.isSDK = isSDK;
		AppManager.setApp(app);
		
		// The crash handler and Bugly are set up only when not running as an embedded SDK.
		if(!isSDK){
			// 错误处理
			CrashHandler crash = CrashHandler.getInstance();// 单例模式对象的获取方法
			// 注册crash
			crash.init(app.getApplicationContext());
			// 初始化Bugly
					Context appContext = app.getApplicationContext();
					String appId = null;
					// Any failure reading the meta-data, including a missing meta-data bundle, is
					// caught and printed so init continues.
					try {
						
						PackageManager packageManager = app.getPackageManager();
						ApplicationInfo applicationInfo = packageManager.getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
						appId = applicationInfo.metaData.get("BUGLY_APPID")+"";
						if(!Tools.isStrEmpty(appId)){
							boolean isDebug = false;
							CrashReport.initCrashReport(appContext, appId, isDebug);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
		}	
		
		// Runs before the rest so that StrictMode allows disk and network work on this thread and
		// the dp and sp proportions are set.
		initAdapt();
		SharedPreferences sp = app.getApplicationContext().getSharedPreferences("data", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		// Stores app.toString() under "app" in the "data" preferences; commit writes
		// synchronously.
		edit.putString("app", app.toString());
		edit.commit();
		javascriptEngineType = 2;
		 modelList = new ArrayList<ActivityModel>();
		 stack = new ArrayList<ActivityModel>();
		 activities = new ArrayList<Activity>();
		// Extension scripts must be loaded before any engine is built, because loadSystemLibrary
		// evaluates ExtenedManager.extendWidgetJavascript.
		ExtenedManager.loadExtendWidget();
		String prePackageName = "com.peldelia.emp.client.core.activitys";
		// Fifteen slots, Activity1 to Activity15, all of type "utile". This caps the number of
		// micro-app pages open at once at fifteen.
		modelList.add(new ActivityModel(false, prePackageName+".Activity1","utile"));
		modelList.add(new ActivityModel(false, prePackageName+".Activity2","utile"));
 		modelList.add(new ActivityModel(false, prePackageName+".Activity3","utile"));
		modelList.add(new ActivityModel(false, prePackageName+".Activity4","utile"));
		modelList.add(new ActivityModel(false,prePackageName+".Activity5","utile"));
		modelList.add(new ActivityModel(false,prePackageName+".Activity6","utile"));
		modelList.add(new ActivityModel(false,prePackageName+".Activity7","utile"));
		modelList.add(new ActivityModel(false,prePackageName+".Activity8","utile"));
		modelList.add(new ActivityModel(false, prePackageName+".Activity9","utile"));
		modelList.add(new ActivityModel(false, prePackageName+".Activity10","utile"));
		modelList.add(new ActivityModel(false, prePackageName+".Activity11","utile"));
		modelList.add(new ActivityModel(false, prePackageName+".Activity12","utile"));
		modelList.add(new ActivityModel(false, prePackageName+".Activity13","utile"));
		modelList.add(new ActivityModel(false, prePackageName+".Activity14","utile"));
		modelList.add(new ActivityModel(false, prePackageName+".Activity15","utile"));

		ResourceManager.init(app.getPackageName());
		ConfigManager.init();
		ImageUtil.getIImageCache(app.getApplicationContext());
		// Each call to init replaces the pool with a new, empty list.
		jsContextList = Collections.synchronizedList(new ArrayList<IJavascriptEngine>());

		JPushInterface.setDebugMode(false);
		 	JPushInterface.init(app);  
		// The first engine is built synchronously so the pool holds one when init returns; the
		// rest come from initJavascriptEnginePool.
		IJavascriptEngine je = JavascriptEngineFactory.getInstance(javascriptEngineType);
		loadSystemLibrary(je);
		jsContextList.add(je);
		//创建其他的引擎
		initJavascriptEnginePool();	
		
		IntentFilter filter = new IntentFilter("com.peldelia.mobile.msg.broadcast");
		receiver  = new BroadcastReceiver() {
			// Returns silently when there is no activity or when the newest one has no engine.
			// Otherwise it passes type and args to EventManager under "1onMsgReceive". The cast
			// requires every activity added through addActivity to be a BaseActivity.
			public void onReceive(Context context, Intent intent) {
				String type = intent.getStringExtra("type");
				String args = intent.getStringExtra("args");
				if(activities.size()==0){
					return;
				}
				BaseActivity activity =(BaseActivity)activities.get(activities.size()-1);
				if(activity.getJavascriptEngine()==null){
					return;
				}
				EventManager.callBack(activity, "1onMsgReceive",type,args);
			}
		};
		
			// In SDK mode, client init runs in the background when it has not run yet. Otherwise
			// the config is reloaded if missing, and a re-init happens only when ClientInitManager
			// requests it and the debug mode is "false".
			if(isSDK){
				if(!ClientInitManager.isInited()){
					init();
				}else{
					if(ConfigManager.getClientConfig() == null){
						ConfigManager.init();
					}
					if(ClientInitManager.isEmpClientNeedReInit(app)){
						if("false".equals(ConfigManager.getClientConfig().getDebugMode())){
							init();
						}
					}
				}
			}
		// Only senders holding the app's signature permission reach the page callback.
		app.registerReceiver(receiver, filter, app.getPackageName() + ".permission.MSG_BROADCAST", null);
	}
	
	public static void addActivity(Activity activity){
		activities.add(activity);
	}

	public static void removeActivity(Activity activity){
		activities.remove(activity);
	}

	/**
	 * Returns the live list, so changes made by the caller affect the receiver and loginOutApp.
	 */
	public static List<Activity> getActivities(){
		return activities;
	}

	


	public static boolean isInit() {
		return isInit;
	}


	public static void setInit(boolean isInit) {
		SDKUtil.isInit = isInit;
	}
	
	/**
	 * Clears the stack and slots, finishes every activity, then kills the process, so nothing
	 * after this call runs.
	 */
	public static void loginOutApp(){
		stack.clear();
		modelList.clear();
		for(int i=0;i<activities.size();i++){
			activities.get(i).finish();
		}
		ActivityManager am;
		am = (ActivityManager)app.getSystemService(Context.ACTIVITY_SERVICE);
		am.restartPackage(app.getPackageName());
		android.os.Process.killProcess(android.os.Process.myPid() );
		System.exit(0);
	}
		/**
		 * 获取一个未使用的Activity对象
		 * @return
		 */
		public static ActivityModel getInstance(){
			ActivityModel model = null;
			for(ActivityModel m :modelList){
				if(!m.isUsed()){
					model = m;
					break;
				}
			}	
			return model;
		}
		
		/**
		 * 根据类型获取未使用的Activity
		 * @param type
		 * @return
		 */
		public static ActivityModel getInstance(String type){
			ActivityModel model = null;
			for(ActivityModel m :modelList){
				if(!m.isUsed() && type.equals(m.getType())){
					model = m;
					break;
				}
			}	
			return model;
		}
		
		/**
		 * Frees the first slot with this class name, clears its urls and drops it from the stack;
		 * an unknown name does nothing.
		 */
		public static void setUnUsed(String className){
			for(ActivityModel m :modelList){
				if(m.getClassName().equals(className)){
					m.setUsed(false);
					m.setPageUrl(null);
					m.setPreUrl(null);
					stack.remove(m);
					break;
				}
			}
		}
		
		/**
		 * Returns the first slot whose page url matches, or null for a null or empty url or no
		 * match.
		 */
		public ActivityModel getActivityModelByPageUrl(String pageUrl){
			if(!Tools.isStrEmpty(pageUrl)){
				for(ActivityModel m :modelList){
					if(pageUrl.equals(m.getPageUrl())){
						return m;
					}
				}
			}
			return null;
		}
		

		public String getCoreJs() {
			return coreJs;
		}


		public void setCoreJs(String cj) {
			coreJs = cj;
		}
		
		/**
		 * Takes the oldest pooled engine and removes it, so the caller owns it; an empty pool
		 * makes a fresh engine with the system library loaded, so the result is never taken from
		 * an empty list.
		 */
		public static IJavascriptEngine getJavascriptEngine() {
			IJavascriptEngine jsContext = null;
			if (jsContextList.size() == 0) { //池中没有引擎时新建一个js引擎
				jsContext = JavascriptEngineFactory.getInstance(javascriptEngineType);
				loadSystemLibrary(jsContext);
			} else { //池中有引擎，取走一个引擎
				Log4j.debug("引擎数量+=="+jsContextList.size());
				jsContext = jsContextList.get(0);
				jsContextList.remove(0);
			}
			return jsContext;
		}
		public static int getContextListSize(){
			return jsContextList.size();
		}
		
		public static void addJsContext(IJavascriptEngine js){
			jsContextList.add(js);
		}
		
		/**
		 * Adds five more engines on a background thread and logs creation and load times in debug
		 * mode, so the pool fills up after init returns.
		 */
		public static void initJavascriptEnginePool(){
			new Thread( new Runnable() {
				public void run() {
					for (int i = 0; i < 5; i++) {// 再创建5个js引擎,用于准备其他页面使用
						long s = System.currentTimeMillis();
						IJavascriptEngine je = JavascriptEngineFactory.getInstance(javascriptEngineType);
						if(Log.isDebug()){
							Log.d("create context",(System.currentTimeMillis()-s)+"");
						}
						s = System.currentTimeMillis();
						loadSystemLibrary(je);
						if(Log.isDebug()){
							Log.d("load core",(System.currentTimeMillis()-s)+"");
						}
						addJsContext(je);
					}
				}
			}).start();
		}
		public static void addModel(ActivityModel model){
			stack.add(model);
		}

		public static List<ActivityModel> getStack() {
			return stack;
		}

		public void setStack(List<ActivityModel> stack) {
			SDKUtil.stack = stack;
		}

		/**
		 * Searches from the top for the url; when found, drops every entry above it, keeps the
		 * match and returns it. For example, [A,B,C] with A's url becomes [A] and returns A.
		 * Returns null with the stack unchanged if there is no match.
		 */
		public static ActivityModel getTopActivityModelByUrl(String url){
			for(int i=stack.size()-1;i>=0;i--){
				if(stack.get(i).getPageUrl().equals(url)){
					ActivityModel model = stack.get(i);
					removeByIndex(i);
					return model;
					
				}
			}
			return null;
		}
		
		/**
		 * 获取上一个界面
		 * @return
		 */
		public static ActivityModel getNextTop(){
			ActivityModel model = null;
			if(stack.size() -2 >=0 ){
				model = stack.get(stack.size()-2);
				stack.remove(stack.size()-1);
			}else if(stack.size()==1){
				stack.remove(0);
			}
			 return model;
		}
		
		/**
		 * 获取当前界面
		 * @return
		 */
		public static ActivityModel getTop(){
			ActivityModel model = null;
			if(stack.size() -1 >=0 ){
				model = stack.get(stack.size()-1);
			}
			 return model;
		}
		
		/**
		 * Removes from the end down to index+1, so the entry at index stays on top.
		 */
		private static void removeByIndex(int index){
			int len = stack.size();
			for(int i=len-1;i>index;i--){
				stack.remove(i);
			}
		}
		
		/**
		 * Evaluates utils.js, core.js and class.js in that order, then each extension script. An
		 * IOException skips every later step, is only printed, and leaves the engine partly
		 * loaded.
		 */
		public static void loadSystemLibrary(IJavascriptEngine je){
				try {
					je.evaluate(app.getApplicationContext().getAssets().open("js/utils.js"));
					je.evaluate(app.getApplicationContext().getAssets().open("js/core.js"));
					je.evaluate(app.getApplicationContext().getAssets().open("js/class.js"));
					for(String code : ExtenedManager.extendWidgetJavascript){
						je.evaluate(code);
					}					
				} catch (IOException e) {
					e.printStackTrace();
				}		
			}
		
		/**
		 * 加载扩展的组件信息
		 * @param 
		 * je 引擎
		 */
			public static void loadExtendWidget(IJavascriptEngine je) {
				if (ExtenedManager.extendWidgetJavascript.size() > 0) {
					for (String code : ExtenedManager.extendWidgetJavascript) {
						je.evaluate(code);
					}
				}
			}
		
		
		/**
		 * Adds three fully loaded engines on the calling thread, blocking until they are ready.
		 */
		public static  void  initStartJsContext(){
			IJavascriptEngine je = JavascriptEngineFactory.getInstance(javascriptEngineType);
			loadSystemLibrary(je);
			addJsContext(je);
			je = JavascriptEngineFactory.getInstance(javascriptEngineType);
			loadSystemLibrary(je);
			addJsContext(je);
			je = JavascriptEngineFactory.getInstance(javascriptEngineType);
			loadSystemLibrary(je);
			addJsContext(je);
		}
		
		/**
		 * The thread policy permits all operations on the calling thread. The method resets the
		 * unread count, records screen DPI and the dp proportion, then picks the sp proportion.
		 */
		private static void initAdapt(){
			StrictMode.ThreadPolicy policy=new StrictMode.ThreadPolicy.Builder().permitAll().build();  
			StrictMode.setThreadPolicy(policy); 
			PushService.UNREAD_MSG_NUMBER = 0; //未读消息数量
			Constants.DPI_CODE = Act.getScreenDPI(app);
				/**
				 * 根据设备屏幕尺寸计算Dp比例
				 */
				GlobalManager.dpProportion = Tools.calculateDpProportion(app, GlobalManager.baseDpX, GlobalManager.baseDpY);
				//保存手机型号与适配计数
				saveIphoneType();
				// The per-model lookup works because saveIphoneType has just written its table; a
				// value of 0 means the model has no entry.
				String mtype = Build.MODEL;
				//dp计算的适配系数
				double fontAdaptionSize = 0;
				//获取具体手机型号与适配系数
				fontAdaptionSize = returnFontAdaption(mtype);
				
				if(fontAdaptionSize!=0)
				{
					//有特定的字体适配值，读取该值
					GlobalManager.spProportion = (float)fontAdaptionSize;
				}
				else{
					//未找到特殊的对应，依据屏幕计算适配系数
						if(getScreenInch(app)<6.0){
							GlobalManager.spProportion = (float)0.88;
						}
						else{
							GlobalManager.spProportion = (float)0.86;
						}
				}
				
		}
		
		
		/**
		 * BigDecimal uses the exact binary value of d before HALF_UP rounding; for example 5.4935
		 * at scale 1 gives 5.5.
		 */
		private static double formatDouble(double d, int newScale) {
			 
			BigDecimal bd = new BigDecimal(d);
			//newScale 保留任何数量的小数
			//RoundingMode.HALF_UP 四舍五入
			//保留一位小数，如果大于这四舍五入  
			return bd.setScale(newScale, BigDecimal.ROUND_HALF_UP).doubleValue();	
			}
		
		/**
		 * Rewrites the same four model entries on every call and returns whether the commit
		 * succeeded.
		 */
		public static boolean saveIphoneType() {
			
			SharedPreferences preferences = app.getSharedPreferences("iphoneType", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			String data="{\"inmc\":\"6.0\",\"newfontsixe\":\"0.86\"}";
			editor.putString("HUAWEI MT1-U06",data);
			editor.putString("HUAWEI Mate7 min",data);
			editor.putString("ZTE M901C",data);
			data="{\"inmc\":\"5.5\",\"newfontsixe\":\"1.0\"}";
			editor.putString("Le X620",data);
			return editor.commit();
		}
				
		
		/**
		 * The key must equal Build.MODEL exactly; an absent key returns 0. For "Le X620" the
		 * stored "newfontsixe" is "1.0", so the result is 1.0.
		 */
		public static double returnFontAdaption(String iphoneType){
			double fontAdaptionSize = 0;
			SharedPreferences preferences = app.getSharedPreferences("iphoneType", Context.MODE_PRIVATE);
			String iphoneTypeValue = preferences.getString(iphoneType,"");
			if(!iphoneTypeValue.equals("")){
				JSONObject jsonObject = JSONObject.parseObject(iphoneTypeValue);
				String newFontSize = jsonObject.getString("newfontsixe");
				if(!newFontSize.equals("")){
					fontAdaptionSize = Double.valueOf(newFontSize);
				}
			}
			return fontAdaptionSize;
		}
		
		@SuppressLint("NewApi")
		public static double getScreenInch(Context context) {
		        double mInch = 0;   
		        if (mInch != 0.0d) return mInch;   
		        try {   
		            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);   
		            Display display = wm.getDefaultDisplay();   
		            DisplayMetrics dm = new DisplayMetrics();
		            display.getMetrics(dm);   
		            float x = 0, y = 0;    
		            int widthPixels, heightPixels;    
		            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
		                Point realSize = new Point();    
		                display.getRealSize(realSize);   
		                widthPixels = realSize.x;    
		                heightPixels = realSize.y;   
		              } 
		           
		              else if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){   
		                Method mGetRawH = Display.class.getMethod("getRawHeight");    
		                Method mGetRawW = Display.class.getMethod("getRawWidth");   
		                widthPixels = (Integer) mGetRawW.invoke(display);    
		                heightPixels = (Integer) mGetRawH.invoke(display);   
		            } else {     
		                widthPixels = dm.widthPixels;    
		                heightPixels = dm.heightPixels;   
		            }    
		            x = widthPixels / dm.xdpi;   
		            y = heightPixels / dm.ydpi;   
		            double screenInches = formatDouble(Math.sqrt(x * x + y * y), 1 );	            
		            return screenInches;   
		        } catch (Exception e) {   
		            e.printStackTrace();   
		        }   
		        return mInch;  
		    }
		
		/**
		 * Runs client init, the config check, values and AppStoreUtil setup on a new thread, so
		 * SDKUtil.init returns before these finish.
		 */
		private static void init(){
			new Thread() {
				@Override
				public void run() {
					ClientInitManager.init(app);
					if(ConfigManager.getClientConfig() == null){
						ConfigManager.init();
					}
					ValuesManager.initValues(app);
					AppStoreUtil.init();
				}
			}.start();
		}
	
}
