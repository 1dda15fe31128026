/*
 * Receives an HttpTask result, once per request, on the main thread.
 */
package com.peldelia.emp.client.core.component.net.imple;

public interface NetCallBack {

	/**
	 * @param result 请求结果，出错时为null
	 */
	void callBack(NetResult result);
}
