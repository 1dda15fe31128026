/*
 * Plain holder of an app's config strings. ConfigUtil.parse fills the fields whose names match the
 * file's child elements, so renaming a field stops that element from loading.
 */
package com.peldelia.emp.client.manager.config;

/**
 * 应用配置(应用目录下的config/appConfig.xml)
 */
public class AppConfig {

	private String appId;
	private String name;
	private String icon;
	private String homepage;
	private String theme;
	private String debugTime;

	public String getAppId() {
		return appId;
	}

	public String getName() {
		return name;
	}

	public String getIcon() {
		return icon;
	}

	public String getHomepage() {
		return homepage;
	}

	public String getTheme() {
		return theme;
	}

	public String getDebugTime() {
		return debugTime;
	}

	public void setDebugTime(String debugTime) {
		this.debugTime = debugTime;
	}
}
