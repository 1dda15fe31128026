/*
 * Base model behind every page widget: it keeps the JSON the page script described, its parent and
 * the Android view a subclass makes in creatUi. Properties are read from that JSON, with @key
 * values looked up through ValuesManager, and getFinalProperty falls back to the page stylesheet
 * entry for the widget's class. context and the view are transient, so a serialized model keeps
 * only its data.
 */
package com.peldelia.emp.client.core.nativemodel;

import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.manager.CssManager;
import com.peldelia.emp.client.manager.ValuesManager;

import java.io.Serializable;

/**
 * 组件模型：页面脚本描述的json与对应的原生组件
 */
public abstract class BaseWidgetModel implements Serializable {

	private static final long serialVersionUID = 1L;

	protected transient BaseActivity context;

	/**
	 * Starts empty so property reads before setJson return null instead of failing.
	 */
	private JSONObject json = new JSONObject();

	private String type;

	private String tag;

	private BaseWidgetModel parent;

	private transient View nativeWidget;

	public BaseWidgetModel(BaseActivity context) {
		this.context = context;
	}

	/** 创建原生组件 */
	public abstract void creatUi();

	/** 按属性设置原生组件 */
	public void render() {
	}

	public BaseActivity getContext() {
		return context;
	}

	public void setJson(JSONObject json) {
		this.json = json;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getTag() {
		return tag;
	}

	public void setParent(BaseWidgetModel parent) {
		this.parent = parent;
	}

	public BaseWidgetModel getParent() {
		return parent;
	}

	public View getNativeWidget() {
		return nativeWidget;
	}

	public void setNativeWidget(View nativeWidget) {
		this.nativeWidget = nativeWidget;
	}

	public String getModelId() {
		return json.getString("id");
	}

	/**
	 * 属性的文本值，"@键"取values中的值
	 */
	public String getProperty(String name) {
		return resolve(json.getString(name));
	}

	/**
	 * 属性的文本值，没有时取页面样式表中其class的值
	 */
	public String getFinalProperty(String name) {
		String value = getProperty(name);
		String cls = json.getString("class");
		// The stylesheet is read only when the widget sets no value and has a class, e.g. class
		// btn with no color reads color for btn from the page's .css file.
		if (value == null && cls != null) {
			value = resolve(CssManager.getProperty(context.getCssPath(), cls, name));
		}
		return value;
	}

	private static String resolve(String value) {
		// e.g. @title returns ValuesManager's value for title; other text and null pass through.
		if (value != null && value.startsWith("@")) {
			return ValuesManager.getValue(value.substring(1));
		}
		return value;
	}
}
