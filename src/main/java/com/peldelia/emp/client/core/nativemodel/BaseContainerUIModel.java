/*
 * Base for widgets that hold other widgets: BaseActivity.createUIModel calls add for each child,
 * and render then renders each child and attaches its view to this widget's view, which must be a
 * ViewGroup.
 */
package com.peldelia.emp.client.core.nativemodel;

import android.view.ViewGroup;

import com.peldelia.emp.client.core.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 容器组件：子组件的原生组件加入自身的原生组件
 */
public abstract class BaseContainerUIModel extends BaseWidgetModel {

	private static final long serialVersionUID = 1L;

	protected List<BaseWidgetModel> children = new ArrayList<BaseWidgetModel>();

	public BaseContainerUIModel(BaseActivity context) {
		super(context);
	}

	public void add(BaseWidgetModel child) {
		children.add(child);
		child.setParent(this);
	}

	@Override
	public void render() {
		for (BaseWidgetModel child : children) {
			child.render();
			((ViewGroup) getNativeWidget()).addView(child.getNativeWidget(), createLayoutParams(child));
		}
	}

	/**
	 * Default that subclasses may override: full parent width, content height.
	 */
	public ViewGroup.LayoutParams createLayoutParams(BaseWidgetModel child) {
		return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}
}
