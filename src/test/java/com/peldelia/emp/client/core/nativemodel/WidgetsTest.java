/*
 * Renders native widgets from JSON descriptions on the entry page and checks their views and
 * script hooks. show builds a model with createUIModel, renders it, installs its view and drains
 * the main looper. The tab test shows that taps and swipes keep the tab bar and the view pager in
 * step and fire tabsonChange with the old and new index. The table test checks cell text,
 * backgrounds, dip column widths and padding, and then a reload driven from a script event.
 */
package com.peldelia.emp.client.core.nativemodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.TestApp;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.R;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativemodel.mydefined.tab.NativeTab;
import com.peldelia.emp.client.core.nativemodel.mydefined.viewpager.MyViewPager;
import com.peldelia.emp.client.uitl.Tools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

	/**
	 * A table with two title cells and a 2x2 content grid; the first column is 50 dip wide and the
	 * others 30 dip.
	 */
	static final String TABLE = "{type:'emp-table', id:'home', firstColumnWidth:'50', otherColumnWidth:'30', dataSource:{"
			+ "titleArray:[%s,%s], contentArray:[[%s,%s],[%s,%s]]}}";

	/**
	 * Every cell is left aligned, 14 point, bold and black; only the value and background colour
	 * vary.
	 */
	static String cell(String value, String background) {
		return "{value:'" + value + "', hAlign:'left', backgroundColor:'" + background
				+ "', fontSize:'14', fontBold:'true', color:'#FF000000'}";
	}

	/**
	 * The second title cell alone has a different background. The prefix tells tables apart: "x"
	 * gives xT1, xT2, xa to xd.
	 */
	static String table(String prefix) {
		return String.format(TABLE, cell(prefix + "T1", "#FFFFFFFF"), cell(prefix + "T2", "#FF7777FF"),
				cell(prefix + "a", "#FFFFFFFF"), cell(prefix + "b", "#FFFFFFFF"), cell(prefix + "c", "#FFFFFFFF"), cell(prefix + "d", "#FFFFFFFF"));
	}

	static BaseWidgetModel show(BaseActivity page, String json) {
		BaseWidgetModel model = page.createUIModel(JSONObject.parseObject(json), null);
		model.render();
		page.setContentView(model.getNativeWidget());
		// Idling the main looper runs the layout and callbacks posted while rendering, before any
		// view is checked.
		shadowOf(Looper.getMainLooper()).idle();
		return model;
	}

	@Test
	public void tabSwitchesByTapAndSwipeFiresOnChangeAndTakesTip() {
		BaseActivity page = TestApp.startEntry(null);
		page.getJavascriptEngine().evaluate("var changes = [];"
				+ "EventManager.add('tabsonChange', function (o, n) { changes.push(o + '>' + n); });");
		NativeTab tab = (NativeTab) show(page, "{type:'emp-tab', id:'tabs', position:'top', enableScroll:'false',"
				+ " scrollToolColor:'#FF0000FF', selectedBackground:'#FF00FF00', tabItems:[{title:'One'},{title:'Two'}],"
				+ " tabPage:{type:'emp-viewpager', children:[" + table("x") + "," + table("y") + "]}}");
		// The tab root holds the tab bar grid at index 0, a strip whose first child is the scroll
		// indicator in scrollToolColor at index 1, and the pager at index 2.
		LinearLayout root = (LinearLayout) tab.getNativeWidget();
		GridView bar = (GridView) root.getChildAt(0);
		MyViewPager pager = (MyViewPager) root.getChildAt(2);
		assertEquals(0xFF0000FF, ((ColorDrawable) ((LinearLayout) root.getChildAt(1)).getChildAt(0).getBackground()).getColor());
		assertEquals(2, bar.getNumColumns());

		// Tapping the second item moves the pager to page 1 and gives that item
		// selectedBackground.
		bar.performItemClick(bar.getChildAt(1), 1, 1);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(0xFF00FF00, ((ColorDrawable) bar.getChildAt(1).getBackground()).getColor());
		// one onChange per tap and per swipe
		assertEquals("0>0,0>1", page.getJavascriptEngine().evaluate("changes.join()"));

		// Swiping the pager back selects tab 0 in the bar as well and logs 1>0.
		pager.setCurrentItem(0);
		assertEquals(0xFF00FF00, ((ColorDrawable) bar.getChildAt(0).getBackground()).getColor());
		assertEquals("0>0,0>1,1>0", page.getJavascriptEngine().evaluate("changes.join()"));
		// a tap reports the tab it leaves
		bar.performItemClick(bar.getChildAt(1), 1, 1);
		bar.performItemClick(bar.getChildAt(0), 0, 0);
		assertEquals("0>0,0>1,1>0,0>1,1>0", page.getJavascriptEngine().evaluate("changes.join()"));

		// a widget with an id is reachable from its page's script
		page.getJavascriptEngine().evaluate("tabs.setTipText('{\"tipText\":\"5\",\"tabIndex\":\"1\"}')");
		assertEquals("5", ((EditText) bar.getChildAt(1).findViewById(R.id.tip)).getText().toString());
	}

	@Test
	public void tableShowsDataSourceWithColumnWidthsAndReloads() {
		BaseActivity page = TestApp.startEntry(null);
		// Replacing "left" switches every cell's hAlign to center.
		show(page, table("x").replace("left", "center"));
		LinearLayout view = (LinearLayout) page.findViewById(R.id.vht_table);
		// Three rows: the title row and the two content rows.
		assertEquals(3, view.getChildCount());
		TextView title = (TextView) ((LinearLayout) view.getChildAt(0)).getChildAt(0);
		assertEquals("xT1", title.getText().toString());
		assertTrue(title.getBackground() instanceof GradientDrawable);
		// Column widths come from firstColumnWidth and otherColumnWidth converted from dip to
		// pixels.
		assertEquals(Tools.dip2px(page, 50), title.getLayoutParams().width);
		assertEquals(Tools.dip2px(page, 30), ((LinearLayout) view.getChildAt(1)).getChildAt(1).getLayoutParams().width);
		// a centred first-column cell is as high as the others
		assertEquals(Tools.dip2px(page, "13"), ((LinearLayout) view.getChildAt(1)).getChildAt(0).getPaddingTop());

		// The handler replaces the table's dataSource with the "z" table's and reloads, so the
		// same view shows the new cells.
		page.getJavascriptEngine().evaluate("var data = " + JSONObject.parseObject(table("z")).getString("dataSource") + ";"
				+ "EventManager.add('1onMsgReceive', function () { home.setDataSource(JSON.stringify(data)); home.reLoad(); });");
		// Firing the event from native code runs the script handler synchronously.
		EventManager.callBack(page, "1onMsgReceive");
		List<String> texts = TestApp.texts(view);
		assertEquals("[zT1, zT2, za, zb, zc, zd]", texts.toString());
	}
}
