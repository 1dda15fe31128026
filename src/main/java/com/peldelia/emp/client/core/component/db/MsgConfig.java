/*
 * Holder for one msgconfig row; the fields are package-visible so DBAdapter fills them directly,
 * while other packages can change only appId and url.
 */
package com.peldelia.emp.client.core.component.db;

/**
 * 消息类型配置：跳转的应用、页面与通知方式
 */
public class MsgConfig {

	String msgType;
	String appId;
	String url;
	String notifyType;

	public String getMsgType() {
		return msgType;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getNotifyType() {
		return notifyType;
	}

	@Override
	public String toString() {
		return "MsgConfig[" + msgType + "," + appId + "," + url + "," + notifyType + "]";
	}
}
