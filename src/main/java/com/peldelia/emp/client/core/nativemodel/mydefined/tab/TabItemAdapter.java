/*
 * Supplies the items of a tab bar: each item is a built-in view showing its title with optional
 * text color and size or, when user views are given, the user view at the same position. Views are
 * created once and cached, so a position always returns the same view and setFocus can restyle all
 * existing ones. focus holds the selected position, -1 for none.
 */
package com.peldelia.emp.client.core.nativemodel.mydefined.tab;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.peldelia.emp.client.core.R;
import com.peldelia.emp.client.uitl.ImageUtil;
import com.peldelia.emp.client.uitl.Tools;

import java.util.List;

/**
 * 标签栏的各项：标题与提示，或用户自定义的组件
 */
public class TabItemAdapter extends BaseAdapter {

	private final Context context;
	private final JSONArray tabItems;
	private final List<View> userViews;
	private final String selectedImage;
	private final String selectedColor;
	private final String textColor;
	private final String textSize;
	/**
	 * One entry per tab item, filled lazily in getView.
	 */
	private final View[] views;
	private int focus = -1;

	public TabItemAdapter(Context context, JSONArray tabItems, List<View> userViews, String selectedImage,
			String selectedColor, String textColor, String textSize) {
		this.context = context;
		this.tabItems = tabItems;
		this.userViews = userViews;
		this.selectedImage = selectedImage;
		this.selectedColor = selectedColor;
		this.textColor = textColor;
		this.textSize = textSize;
		this.views = new View[tabItems.size()];
	}

	@Override
	public int getCount() {
		return tabItems.size();
	}

	@Override
	public Object getItem(int position) {
		return tabItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = views[position];
		if (view == null) {
			// A non-empty userViews replaces the built-in layout for every item, so it needs at
			// least as many views as tabItems.
			if (userViews.isEmpty()) {
				view = LayoutInflater.from(context).inflate(R.layout.tab_item, parent, false);
				TextView title = (TextView) view.findViewById(R.id.title);
				title.setText(tabItems.getJSONObject(position).getString("title"));
				if (textColor != null) {
					// Color.parseColor accepts #RRGGBB, #AARRGGBB and a few color names.
					title.setTextColor(Color.parseColor(textColor));
				}
				if (textSize != null) {
					// textSize is whole SP units, e.g. "14", passed through Tools.adapterSP.
					title.setTextSize(TypedValue.COMPLEX_UNIT_SP, Tools.adapterSP(Integer.parseInt(textSize)));
				}
			} else {
				view = userViews.get(position);
			}
			views[position] = view;
		}
		// Restyled on every call so a returned cached view shows the current selection.
		markFocus(position);
		return view;
	}

	/**
	 * 选中项显示backgroundSelImage或selectedBackground
	 */
	public void setFocus(int position) {
		focus = position;
		// Views not yet created are skipped by markFocus and styled when getView first builds
		// them.
		for (int i = 0; i < views.length; i++) {
			markFocus(i);
		}
	}

	private void markFocus(int position) {
		View view = views[position];
		if (view == null) {
			return;
		}
		// Unselected items are cleared to transparent; the selected one prefers the image over the
		// color, and with neither set it keeps its current background.
		if (position != focus) {
			view.setBackgroundColor(Color.TRANSPARENT);
		} else if (selectedImage != null) {
			ImageUtil.getIImageCache(context).setViewsBackGround(view, selectedImage);
		} else if (selectedColor != null) {
			view.setBackgroundColor(Color.parseColor(selectedColor));
		}
	}
}
