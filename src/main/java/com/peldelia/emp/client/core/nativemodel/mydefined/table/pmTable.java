/*
 * Wraps the pm_table layout, found by name through ResourceUtil, together with its pmVHTableView.
 * Callers set titleData and contentData directly; reloadData then builds a new pmVHTableAdapter
 * from them and installs it, so later changes to the fields show only after another reloadData.
 */
package com.peldelia.emp.client.core.nativemodel.mydefined.table;

import android.content.Context;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSONArray;
import com.peldelia.emp.client.uitl.ResourceUtil;

public class pmTable extends FrameLayout {
    private Context mContext;
    private pmVHTableView vht_table;
    public JSONArray titleData;
    public JSONArray contentData;
    private pmVHTableAdapter tableAdapter;
    public pmTable(Context context) {
        super(context);
        mContext = context;
        inflate(context, ResourceUtil.getLayoutId(context, "pm_table"), this);
        vht_table = findViewById(ResourceUtil.getId(context, "vht_table"));
    }

    public void setFirstColumnWidth(String width){
        vht_table.setFirstColumnWidth(width);
    }

    public void setOtherColumnWidth(String width){
        vht_table.setOtherColumnWidth(width);
    }

    public void reloadData(){
        tableAdapter=new pmVHTableAdapter(mContext,titleData,contentData);
        vht_table.setAdapter(tableAdapter);
    }
}
