/*
 * One reusable page slot: the Activity class that hosts it, whether it is taken, a type, and the
 * url of the page it shows plus the one before. BaseActivity matches running pages to slots by
 * getClassName, and used marks whether the slot is occupied.
 */
package com.peldelia.emp.client.core.activitys;

/**
 * 页面槽位：对应的Activity类、是否占用及其页面
 */
public class ActivityModel {

	private boolean used;
	private String className;
	private String type;
	private String pageUrl;
	private String preUrl;

	public ActivityModel(boolean used, String className, String type) {
		this.used = used;
		this.className = className;
		this.type = type;
	}

	public boolean isUsed() {
		return used;
	}

	public void setUsed(boolean used) {
		this.used = used;
	}

	public String getClassName() {
		return className;
	}

	public String getType() {
		return type;
	}

	public String getPageUrl() {
		return pageUrl;
	}

	public void setPageUrl(String pageUrl) {
		this.pageUrl = pageUrl;
	}

	public void setPreUrl(String preUrl) {
		this.preUrl = preUrl;
	}
}
