/*
 * Sends one form-encoded POST per send call and keeps its status and body for the getters. Set the
 * URL, and optionally the timeout, before sending; each send blocks the calling thread and
 * replaces the previous body.
 */
package com.peldelia.emp.client.http;

import com.peldelia.emp.client.uitl.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 同步的http POST请求
 */
public class HttpClient {

	private String requestURL;

	private int timeout = 30;

	private int statusCode;

	private ByteArrayOutputStream outputStream;

	public void setRequestURL(String requestURL) {
		this.requestURL = requestURL;
	}

	/**
	 * @param timeout 秒
	 */
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void send(String data, String encoding) throws IOException {
		// Cleared first, so a send that throws leaves no stale body; statusCode is only updated
		// once a response code has been read.
		outputStream = null;
		HttpURLConnection conn = (HttpURLConnection) new URL(requestURL).openConnection();
		try {
			// Seconds become milliseconds for both limits: the default 30 gives 30000 ms to
			// connect and 30000 ms per read.
			conn.setConnectTimeout(timeout * 1000);
			conn.setReadTimeout(timeout * 1000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + encoding);
			OutputStream out = conn.getOutputStream();
			out.write(data.getBytes(encoding));
			out.close();
			statusCode = conn.getResponseCode();
			// Codes of 400 and above come from the error stream, which may be null, so a body can
			// be missing even when there is a status.
			InputStream in = statusCode < 400 ? conn.getInputStream() : conn.getErrorStream();
			if (in != null) {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				FileUtil.copy(in, body);
				in.close();
				outputStream = body;
			}
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * @return 响应内容，没有时为null
	 */
	public ByteArrayOutputStream getOutputStream() {
		return outputStream;
	}

	public boolean isSuccess() {
		// Only exactly 200 counts; 201 or 204 do not.
		return statusCode == HttpURLConnection.HTTP_OK;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
