package com.peldelia.emp.client.core.nativemodel.mydefined.table;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;

import java.io.Serializable;

/**
 * 自定义Table组件 数据源dataSource格式如下<br>
 * {<br>
 * “titleArray”：[<br>
 * {"value": "标题1",<br>
 * "backgroundColor": "#7777FF",<br>
 * "fontSize": "14", <br>
 * "fontBold": "true/false",<br>
 * "color": "#9999FF", <br>
 *},<br>
 *{"value": "标题2",<br>
 *"backgroundColor":"#7777FF",<br>
 *"fontSize": "14",<br>
 *"fontBold": "true/false",<br>
 * "color": "#9999FF",<br>
 *}],<br>
 * "contentArray":[[<br>
 * {"hAlign": "left/right/center",<br>
 *"value": "测试1",<br>
 *"backgroundColor": "#7777FF",<br>
 * "fontSize": "14",<br>
 *"fontBold": "true/false",<br>
 *"color": "#9999FF",<br>
 *},<br>
 *{"hAlign": "left/right/center",<br>
 *"value": "测试2",<br>
 *"backgroundColor": "#7777FF",<br>
 *"fontSize": "14",<br>
 *"fontBold": "true/false",<br>
 *"color": "#9999FF",<br>
 *}],[<br>
 *{"hAlign": "left/right/center",<br>
 *"value": "测试3",<br>
 *"backgroundColor": "#7777FF",<br>
 *"fontSize": "14",<br>
 *"fontBold": "true/false",<br>
 *"color": "#9999FF",<br>
 *},<br>
 *{"hAlign": "left/right/center",<br>
 *"value": "测试4", <br>
 *"backgroundColor": "#7777FF", <br>
 *"fontSize": "14", <br>
 *"fontBold": "true/false", <br>
 *"color": "#9999FF", <br>
 *}]]}
  */
public class NativeTable extends BaseWidgetModel implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * The table view wrapped by this widget. It is created in creatUi.
	 */
	private pmTable table;

	public NativeTable(BaseActivity context) {
		super(context);
	}

	private JSONObject dataSource;


	@Override
	public void creatUi() {
		table = new pmTable(context);
		setNativeWidget(table);
	}

	/**
	 * 设置表格数据
	 */
	public void setDataSource(String object){
		// A null value keeps the previous data. This only stores the arrays; nothing is redrawn
		// until reLoad or render.
		if(object!=null)
		{
			dataSource=JSONObject.parseObject(object);
			table.titleData=dataSource.getJSONArray("titleArray");
			table.contentData=dataSource.getJSONArray("contentArray");
		}
	}

	public void reLoad(){
		table.reloadData();
	}

	/*
	 * 解析给定的两个列宽参数 若有其一  则需要重设
	 */
	@Override
	public void render() {
		super.render();
		//设置第一列列宽
		if(this.getProperty("firstColumnWidth")!=null){
			table.setFirstColumnWidth(this.getProperty("firstColumnWidth"));
		}
		//设置其他列的列宽
		if(this.getProperty("otherColumnWidth")!=null){
			table.setOtherColumnWidth(this.getProperty("otherColumnWidth"));
		}
		this.setDataSource(this.getProperty("dataSource"));//加载数据
		// dataSource is a field, so data set by an earlier call also triggers a reload.
		if(dataSource!=null){
			table.reloadData();//刷新列表
		}
	}
}
