/*
 * Posts URL-encoded form data on a new thread and delivers the status and body text to a callback
 * on the main thread. Params must be set before request, and the context argument is not kept. Any
 * failure, from encoding to sending, results in a null result.
 */
package com.peldelia.emp.client.core.component.net.imple;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.peldelia.emp.client.http.HttpClient;

import org.apache.http.NameValuePair;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 后台提交表单，在主线程回调结果
 */
public class HttpTask {

	private final String url;

	private List<NameValuePair> params = new ArrayList<NameValuePair>();

	public HttpTask(Context context, String url) {
		this.url = url;
	}

	public void setParams(List<NameValuePair> params) {
		this.params = params;
	}

	public void request(final NetCallBack callBack) {
		// Bound to the main looper, so the callback runs on the UI thread whichever thread calls
		// request.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				NetResult result = null;
				try {
					StringBuilder form = new StringBuilder();
					// e.g. [a=1, b=x y] encodes to a=1&b=x+y.
					for (NameValuePair p : params) {
						if (form.length() > 0) {
							form.append('&');
						}
						form.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
								.append(URLEncoder.encode(p.getValue(), "UTF-8"));
					}
					HttpClient client = new HttpClient();
					client.setRequestURL(url);
					client.send(form.toString(), "UTF-8");
					// A null response stream still gives a result, keeping the status with null
					// text.
					result = new NetResult(client.getStatusCode(),
							client.getOutputStream() == null ? null : client.getOutputStream().toString("UTF-8"));
				} catch (Exception e) {
					// 出错时回调null
				}
				final NetResult r = result;
				handler.post(new Runnable() {
					public void run() {
						callBack.callBack(r);
					}
				});
			}
		}.start();
	}
}
