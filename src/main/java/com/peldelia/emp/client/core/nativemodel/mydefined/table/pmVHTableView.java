/*
 * Lays out a table as vertical rows of horizontal LinearLayouts: setAdapter clears the view, adds
 * a title row and one row per content row, each with one cell per column from the pmVHBaseAdapter.
 * Column 0 uses firstColumnWidth and the others otherColumnWidth, both dp values held as text and
 * converted by Tools.dip2px; widths must be set before setAdapter because cells take them when
 * created.
 */
package com.peldelia.emp.client.core.nativemodel.mydefined.table;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.peldelia.emp.client.uitl.Tools;

/**
 * 表格视图：标题行与内容行，第一列与其他列各自的列宽(dp)
 */
public class pmVHTableView extends LinearLayout {

	/**
	 * Defaults in dp, stored as text.
	 */
	private String firstColumnWidth = "100";

	private String otherColumnWidth = "80";

	public pmVHTableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setFirstColumnWidth(String width) {
		firstColumnWidth = width;
	}

	public void setOtherColumnWidth(String width) {
		otherColumnWidth = width;
	}

	public void setAdapter(final pmVHBaseAdapter adapter) {
		removeAllViews();
		LinearLayout title = newRow();
		for (int c = 0; c < adapter.getContentColumn(); c++) {
			title.addView(adapter.getTitleView(c, title), cellParams(c));
		}
		for (int r = 0; r < adapter.getContentRows(); r++) {
			// Copied to finals so each row's listener reports its own index and row view.
			final int row = r;
			final LinearLayout line = newRow();
			for (int c = 0; c < adapter.getContentColumn(); c++) {
				// convertView is always null, so every cell view is newly made.
				line.addView(adapter.getTableCellView(r, c, null, line), cellParams(c));
			}
			line.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					adapter.OnClickContentRowItem(row, line);
				}
			});
		}
	}

	private LinearLayout newRow() {
		LinearLayout row = new LinearLayout(getContext());
		addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return row;
	}

	private LayoutParams cellParams(int column) {
		String width = column == 0 ? firstColumnWidth : otherColumnWidth;
		return new LayoutParams(Tools.dip2px(getContext(), width), ViewGroup.LayoutParams.MATCH_PARENT);
	}
}
