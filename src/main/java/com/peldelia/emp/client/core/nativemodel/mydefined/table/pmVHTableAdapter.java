/*
 * Feeds pmVHTableView from two fastjson arrays: titleData holds one style object per column and
 * dataList holds one array of cell objects per row. The column count comes from the titles and the
 * row count from the rows, so every row needs at least as many cells as there are titles. Each
 * title or cell becomes a TextView styled from its object's value, backgroundColor, fontSize,
 * fontBold and color keys.
 */
package com.peldelia.emp.client.core.nativemodel.mydefined.table;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.peldelia.emp.client.uitl.Log4j;
import com.peldelia.emp.client.uitl.ResourceUtil;
import com.peldelia.emp.client.uitl.Tools;

public class pmVHTableAdapter implements pmVHBaseAdapter{
    private Context context;
    private JSONArray titleData;
    private JSONArray dataList;

    public pmVHTableAdapter(Context context,JSONArray titleData,JSONArray dataList) {
        this.context = context;
        this.titleData=titleData;
        this.dataList=dataList;
    }

    @Override
    public int getContentRows() {
        return dataList.size();
    }

    @Override
    public int getContentColumn() {
        return titleData.size();
    }


    @Override
    public View getTitleView(int columnPosition, ViewGroup parent) {
        TextView tv_item = new TextView(context);
        // A white title uses the pm_table_titlebackground drawable instead of a flat colour.
        if(Color.parseColor(titleData.getJSONObject(columnPosition).getString("backgroundColor"))==Color.WHITE){
            tv_item.setBackgroundResource(ResourceUtil.getDrawableId(context,"pm_table_titlebackground"));
        }else {
            tv_item.setBackgroundColor(Color.parseColor(titleData.getJSONObject(columnPosition).getString("backgroundColor")));
        }
        tv_item.setText(titleData.getJSONObject(columnPosition).getString("value"));
        tv_item.setGravity(Gravity.CENTER);
        // fontSize must be an integer string; it goes through Tools.adapterSP and is applied in
        // sp.
        tv_item.setTextSize(TypedValue.COMPLEX_UNIT_SP,Tools.adapterSP(Integer.parseInt(titleData.getJSONObject(columnPosition).getString("fontSize"))));
        // Only the exact string "true" turns fake bold on, and any other value turns it off; a
        // missing fontBold key makes getString return null, and equals then throws.
        if(titleData.getJSONObject(columnPosition).getString("fontBold").equals("true")){
            tv_item.getPaint().setFakeBoldText(true);
        }else{
            tv_item.getPaint().setFakeBoldText(false);
        }
        tv_item.setTextColor(Color.parseColor(titleData.getJSONObject(columnPosition).getString("color")));
        return tv_item;
    }

    @SuppressLint("RtlHardcoded")
    @Override
    public View getTableCellView(int contentRow, int contentColumn, View view, ViewGroup parent) {
        // A recycled view is reused and must be a TextView; otherwise a new one is made. Every
        // style is set again below, because a reused view still carries the last cell's gravity,
        // padding, colours and bold state.
        if (view == null ) {
            view= new TextView(context);
        }

        // hAlign applies only to the first column. Other columns are always centred.
        if(contentColumn==0) {
            // Only an exact "left" or "right" changes alignment; "center" or any other string
            // centres the text.
            if(dataList.getJSONArray(contentRow).getJSONObject(contentColumn).getString("hAlign").equals("left")){
                ((TextView)view).setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
                // Every branch pads 13 dp at top and bottom and nothing at the sides.
                view.setPadding(0,Tools.dip2px(context,"13"),0,Tools.dip2px(context,"13"));
            }else if(dataList.getJSONArray(contentRow).getJSONObject(contentColumn).getString("hAlign").equals("right")){
                ((TextView)view).setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
                view.setPadding(0,Tools.dip2px(context,"13"),0,Tools.dip2px(context,"13"));
            }else {
                ((TextView)view).setGravity(Gravity.CENTER);
                view.setPadding(0,Tools.dip2px(context,"13"),0,Tools.dip2px(context,"13"));
            }
        }else{
            ((TextView)view).setGravity(Gravity.CENTER);
            view.setPadding(0,Tools.dip2px(context,"13"),0,Tools.dip2px(context,"13"));
        }
        ((TextView)view).setText(dataList.getJSONArray(contentRow).getJSONObject(contentColumn).getString("value"));
        ((TextView)view).setBackgroundColor(Color.parseColor(dataList.getJSONArray(contentRow).getJSONObject(contentColumn).getString("backgroundColor")));
        ((TextView)view).setTextSize(TypedValue.COMPLEX_UNIT_SP,Tools.adapterSP(Integer.parseInt(dataList.getJSONArray(contentRow).getJSONObject(contentColumn).getString("fontSize"))));
        if(dataList.getJSONArray(contentRow).getJSONObject(contentColumn).getString("fontBold").equals("true")){
            ((TextView)view).getPaint().setFakeBoldText(true);
        }else{
            ((TextView)view).getPaint().setFakeBoldText(false);
        }
        ((TextView)view).setTextColor(Color.parseColor(dataList.getJSONArray(contentRow).getJSONObject(contentColumn).getString("color")));
        return view;
    }

    @Override
    public Object getItem(int contentRow) {
        // Returns the row's JSONArray of cell objects.
        return dataList.get(contentRow);
    }

    @Override
    public void OnClickContentRowItem(int row, View convertView) {
        // Only logs the clicked row's JSON at debug level.
        Log4j.debug("row===" + row, dataList.get(row).toString());
    }
}
