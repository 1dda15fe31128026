package com.peldelia.emp.client.sdk;

/**
 * @Description: 用户的app列表
 */
public abstract class AppListCallBack {
	
	/**
	 * 回调方法，参数为json的字符串。
	 * 
	 * @param data
	 *            json的字符串。如果出错为null
	 */
	public abstract void callBack(String data);
}
