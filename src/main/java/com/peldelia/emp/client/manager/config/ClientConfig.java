package com.peldelia.emp.client.manager.config;

/**
 * 客户端配置(config/clientConfig.xml)
 */
public class ClientConfig {

	private String entryAppId;
	private String entryPage;
	private String theme;
	private String orientation;
	private String debugMode;
	private String debugServerAddress;
	private String debugServerPort;
	private String appServerAddress;
	private String appServerPort;
	private String notifyToken;

	public String getEntryAppId() {
		return entryAppId;
	}

	public String getEntryPage() {
		return entryPage;
	}

	public String getTheme() {
		return theme;
	}

	public void setTheme(String theme) {
		this.theme = theme;
	}

	public String getOrientation() {
		return orientation;
	}

	public String getDebugMode() {
		return debugMode;
	}

	public String getDebugServerAddress() {
		return debugServerAddress;
	}

	public String getDebugServerPort() {
		return debugServerPort;
	}

	public String getAppServerAddress() {
		return appServerAddress;
	}

	public String getAppServerPort() {
		return appServerPort;
	}

	public String getNotifyToken() {
		return notifyToken;
	}

	public void setNotifyToken(String notifyToken) {
		this.notifyToken = notifyToken;
	}
}
