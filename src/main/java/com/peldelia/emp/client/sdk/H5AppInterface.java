package com.peldelia.emp.client.sdk;

import android.content.Context;

/**
 * @Description: 用作H5应用的统一打开接口
 */
public interface H5AppInterface {

	/**
	 * 打开H5应用
	 * @param context
	 * @param url 打开路径
	 * @param params 应用参数
	 * @param appInfo 应用信息
	 * @return 是否打开成功
	 */
	public boolean openH5App(Context context ,String url , String params , String appInfo);
}
