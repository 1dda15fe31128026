/*
 * The contract a table view draws from: row and column counts, a title view per column, a reusable
 * cell view per row and column, a row's data and a row-click hook.
 */
package com.peldelia.emp.client.core.nativemodel.mydefined.table;

import android.view.View;
import android.view.ViewGroup;

public interface pmVHBaseAdapter {
    int getContentRows();

    int getContentColumn();


    /**
     * 标题
     */
    View getTitleView(int columnPosition, ViewGroup parent);

    /**
     * 表格单元格
     */
    View getTableCellView(int contentRow, int contentColumn, View convertView, ViewGroup parent);

    /**
     * 行数据
     */
    Object getItem(int contentRow);

    void OnClickContentRowItem(int row, View convertView);
}
