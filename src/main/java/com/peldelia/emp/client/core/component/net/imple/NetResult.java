/*
 * Immutable pair of HTTP status code and response body text, the text possibly null.
 */
package com.peldelia.emp.client.core.component.net.imple;

public class NetResult {

	private final int code;

	private final String stringData;

	public NetResult(int code, String stringData) {
		this.code = code;
		this.stringData = stringData;
	}

	public int getCode() {
		return code;
	}

	public String getStringData() {
		return stringData;
	}
}
