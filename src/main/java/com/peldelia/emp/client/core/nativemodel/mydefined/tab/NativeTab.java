/*
 * Builds a tab container from JSON properties: a one-row GridView of tab buttons, a thin sliding
 * indicator line, and a pager taken from a separately created page widget. render parses tabItems
 * and selectTabId, builds the bar and the page widget, then lifts its MyViewPager out of the
 * page's FrameLayout and stacks pager, indicator and bar in the inflated LinearLayout, in an order
 * set by position. Clicking a tab calls switchPage, which moves the adapter focus, slides the
 * indicator one tab width per index step and moves the pager. The tab width `one`, the bar, the
 * adapter and the line are filled during render, so switchPage, switchItem and setTipText expect
 * render to have run first.
 */
package com.peldelia.emp.client.core.nativemodel.mydefined.tab;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.R;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.component.exception.AppException;
import com.peldelia.emp.client.core.nativemodel.BaseContainerUIModel;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.core.nativemodel.mydefined.viewpager.MyViewPager;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.uitl.ImageUtil;
import com.peldelia.emp.client.uitl.Tools;

import java.util.ArrayList;
import java.util.List;

public class NativeTab extends BaseContainerUIModel {
	private static final long serialVersionUID = 1L;

	private GridView gvBottomBar;

	private TabItemAdapter tabItemAdapter;

	private FrameLayout pagerFrame = null;

	private MyViewPager pager = null;

	private View nativeView = null;
	/**
	 * Only the exact value "bottom" puts the bar below the pager; any other non-empty position
	 * puts it on top.
	 */
	private String tabBarPosition = "bottom";

	private JSONArray tabItems;
	private String selectTabId;
	private LinearLayout line = null;
	/**
	 * Set in initScroller as screen width divided by tab count, then multiplied by a tab index to
	 * place the indicator; with a 1080 px screen and 4 tabs it is 270.
	 */
	private int one = 0;// 定义指针的单位偏移量
	//用户是否可以手动滑动page
	private boolean enableScroll = true;
	/**
	 * 判定是否使用了用户自定义的item
	 */
	private boolean user_define_item = false;

	public NativeTab(BaseActivity context) {
		super(context);
		this.setType("emp-tab");
	}

	@Override
	public void creatUi() {
		// The root is inflated from R.layout.linear, and render casts it to LinearLayout when it
		// stacks the children.
		nativeView = LayoutInflater.from(context).inflate(
				R.layout.linear, null);
		setNativeWidget(nativeView);
	}
	
	@Override
	public void render() {
		super.render();
		try {
			// tabItems must hold at least one entry: initScroller divides by its size and
			// initUserDefineItems reads entry 0.
			tabItems = JSONArray.parseArray(this.getProperty("tabItems"));
			selectTabId = getProperty("selectTabId");
			if(selectTabId == null)//默认选中第一项
				selectTabId = "0";
		} catch (JSONException e) {
			e.printStackTrace();
			AppException.raise("tabItems failed!!!!");
		}
		// Order matters here. Tab items need tabItems from above. setTabPage must run before the
		// pager lookup, or pagerFrame is still null.
		initTabItems();
		setTabPage(this.getFinalProperty("tabPage"));
		setTabBarPosition(this.getFinalProperty("position"));
		setEnableScroll(this.getFinalProperty("enableScroll"));
		pager = pagerFrame.findViewById(R.id.viewPager);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Weight 1 lets the pager take the space left over in the LinearLayout after the indicator
		// and the bar.
		params.weight = 1;
		pager.setLayoutParams(params);
		pager.setEnableScroll(enableScroll);
		pager.setOffscreenPageLimit(1);
		// A view can have only one parent, so the pager is detached from its page frame first;
		// addView would otherwise throw IllegalStateException.
		pagerFrame.removeView(pager);
		// In both orders the indicator sits between the pager and the bar.
		if ("bottom".equals(tabBarPosition)) {
			((LinearLayout) nativeView).addView(pager);
			((LinearLayout) nativeView).addView(initScroller());
			((LinearLayout) nativeView).addView(gvBottomBar);
		} else {
			((LinearLayout) nativeView).addView(gvBottomBar);
			((LinearLayout) nativeView).addView(initScroller());
			((LinearLayout) nativeView).addView(pager);
		}

		// Runs last because switchPage needs the pager, the adapter and the line; selectTabId must
		// parse as a decimal tab index.
		switchPage(Integer.parseInt(selectTabId));// 默认选中标签
	}


	@Override
	public ViewGroup.LayoutParams createLayoutParams(BaseWidgetModel child) {
		return new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
	}

	public void setTabPage(String tabPage) {
		if (!Tools.isStrEmpty(tabPage))
			initViewPager(JSONObject.parseObject(tabPage));
	}

	public void setTabBarPosition(String tabBarPosition) {
		if (!Tools.isStrEmpty(tabBarPosition))
			this.tabBarPosition = tabBarPosition;
	}

	private LinearLayout initScroller() {
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		// Integer division: 1000 px over 3 tabs gives 333, so the indicator positions are 0, 333
		// and 666.
		one = screenW / tabItems.size();
		line = new LinearLayout(context);
		
		//设置滑动条的颜色和高度 默认 #ff00ff 2dp

		String scrollerColor  = this.getFinalProperty("scrollToolColor");
		String scrollerHeight  = this.getFinalProperty("scrollToolHeight");
		// The line is #ff00ff when scrollToolColor is unset or empty.
		if(scrollerColor == null || "".equals(scrollerColor)){
			line.setBackgroundColor(Color.parseColor("#ff00ff"));   
		}else{
			line.setBackgroundColor(Color.parseColor(scrollerColor));   
		}
		
		int height = 2;
		if(scrollerHeight != null && !"".equals(scrollerHeight)){
			// scrollToolHeight is a whole number of dp, converted to pixels below; it is 2 when
			// unset.
			height = Integer.parseInt(scrollerHeight);
		}
		LayoutParams params1 = new LayoutParams(one,Tools.dip2px(context, height));
		line.setLayoutParams(params1);
	
		LinearLayout line_parent = new LinearLayout(context);
		if (!Tools.isStrEmpty(this.getFinalProperty("background")))
			line_parent.setBackgroundColor(Color.parseColor(this
					.getFinalProperty("background")));
		// The parent spans the full width at the line's height so the line can translate across
		// it, and takes the same background colour as the bar.
		LayoutParams params2 = new LayoutParams(LayoutParams.MATCH_PARENT,Tools.dip2px(context, height));
		line_parent.setLayoutParams(params2);
		line_parent.addView(line);
		return line_parent;
	}

	/**
	 * The created widget's native view must be a FrameLayout holding R.id.viewPager. A
	 * JSONException raises an AppException, as for tabItems.
	 */
	private void initViewPager(JSONObject childJson) {
		try {
			BaseWidgetModel model = context.createUIModel(
					childJson, null);
			model.render();
			model.setTag("inTab");
			model.setParent(this);
			pagerFrame = (FrameLayout) model.getNativeWidget();
		} catch (JSONException e) {
			e.printStackTrace();
			AppException.raise("tabPage failed!!!!");
		}
	}

	/**
	 * 初始化 标签项目
	 */
	private void initTabItems() {
		gvBottomBar = new GridView(context);
		//设置高度
		String itemHeight = this.getFinalProperty("itemHeight");
		LayoutParams params = null;
		// itemHeight is a dp string passed to Tools.dip2px; when it is absent the bar wraps its
		// content.
		if (itemHeight != null) {
			params = new LayoutParams(
					LayoutParams.WRAP_CONTENT,
					Tools.dip2px(context, itemHeight));

		} else {
			params = new LayoutParams(
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
		}
		gvBottomBar.setLayoutParams(params);

		//设置背景
		String menueBackground = this.getFinalProperty("menueBackground");
		if (menueBackground != null) {
			ImageUtil.getIImageCache(context).setViewsBackGround(gvBottomBar, menueBackground);
		}
		String menueBackgroundColor = this.getFinalProperty("background");
		if (menueBackgroundColor != null) {
			gvBottomBar.setBackgroundColor(Color.parseColor(menueBackgroundColor));
		}

		//设置列数
		gvBottomBar.setNumColumns(tabItems.size());

		//设置选中后背景色
		if (this.getFinalProperty("selectedBackground") == null)
			gvBottomBar.setSelector(new ColorDrawable(Color.TRANSPARENT));
		else
			gvBottomBar.setSelector(new ColorDrawable(Color.parseColor(this
					.getFinalProperty("selectedBackground"))));

		gvBottomBar.setGravity(Gravity.CENTER);
		gvBottomBar.setVerticalSpacing(0);


		String tab_selected_image = this.getFinalProperty("backgroundSelImage");
		String tab_selected_color = this.getFinalProperty("selectedBackground");
		String tab_text_color = this.getFinalProperty("textColor");
		String tab_text_size = this.getFinalProperty("textSize");

		//初始化用户自定义items
		List<View> list = initUserDefineItems();
		// The custom item list is empty when no itemView is set; the selected image and colour and
		// the text styling go to the adapter, whose focus switchPage and switchItem later move
		// with setFocus.
		tabItemAdapter = new TabItemAdapter(getContext(), tabItems , list,tab_selected_image,tab_selected_color,tab_text_color,tab_text_size);
		gvBottomBar.setAdapter(tabItemAdapter);
		gvBottomBar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long id) {
				// The grid position is the tab index, which is also the page index.
				switchPage(position);
			}
		});
	}

	/**
	 * 初始化用户自定义的tabitem
	 * 在tabitems中设置属性 itemView
	 * 该属性保存用户需要自动化创建的组件信息
	 * @return 生成的View列表
	 */
	private List<View> initUserDefineItems(){
		List<View> list = new ArrayList<View>();
		// Only the first entry's itemView decides whether custom items are used; once it is set,
		// every entry is parsed.
		String viewStr = tabItems.getJSONObject(0).getString("itemView");
		if(viewStr == null ||"".equals(viewStr))
			return list;
		else{
			//获取tabItemview中存的组件信息
			user_define_item = true;
			Log.d("tab", "用户自定义item内容"+tabItems.toJSONString());
			for(int i = 0;i<tabItems.size();i++){
				try {
					JSONObject json = JSONObject.parseObject(tabItems.getJSONObject(i).getString("itemView"));
					BaseWidgetModel model = context.createUIModel(
							json, null);
					// Each custom model is added as a child of this container before it is
					// rendered.
					add(model);
					model.render();
					View view = model.getNativeWidget();
					list.add(view);
				} catch (JSONException e) {
					// A malformed itemView is printed and skipped, so the list can be shorter than
					// tabItems and later views move to lower indices.
					e.printStackTrace();
				}
			}
		}
		return list;
	}

	/**
	 * 切换item
	 *
	 * @param id
	 */
	public void switchPage(int id) {
		// The current page is read before anything changes, so the indicator animates from it.
		int c = pager.getCurrentItem();
		selectTabId = id+"";
		tabItemAdapter.setFocus(id);
		switchItemLine(c, id);

		// Neighbouring pages scroll smoothly and farther jumps switch at once: 0 to 1 scrolls, 0
		// to 3 jumps, and an equal index takes the non-smooth branch.
		if (c+1 == id || c-1 == id) {
			pager.setCurrentItem(id);
		}else{
			pager.setCurrentItem(id, false);
		}
	}

	/**
	 * 设置是否可以手动滑动
	 * @param enableScroll
	 */
	public void setEnableScroll(String enableScroll){
		// Boolean.parseBoolean yields false for any value other than "true" in any case; empty or
		// null keeps the current setting.
		if (!Tools.isStrEmpty(enableScroll))
			this.enableScroll = Boolean.parseBoolean(enableScroll);
	}

	/**
	 * 切换item
	 */
	public void switchItem(int oldIndex,int newIndex) {
		// Moves only the bar focus and the indicator, and leaves the pager where it is.
		tabItemAdapter.setFocus(newIndex);
		switchItemLine(oldIndex,newIndex);
	}
	public void switchItemLine(int oldIndex, int currIndex) {
		// Every switch fires the modelId + "onChange" callback with the old and new index, even
		// when they are equal.
		EventManager.callBack(getContext(),getModelId()+"onChange",oldIndex,currIndex);
		// Slides from one*old to one*new px: with one at 270, going from 1 to 3 moves it from 270
		// to 810; setFillAfter keeps the line at the end position.
		Animation animation = new TranslateAnimation(one * oldIndex, one * currIndex, 0, 0);
		animation.setFillAfter(true);
		animation.setDuration(150);
		// line is created only in initScroller, so a call before render skips the animation.
		if(line!=null)line.startAnimation(animation);// 开始平移
    }

	public String getSelectTabId() {
		return selectTabId;
	}

	public void setSelectTabId(String selectTabId) {
		// Only stores the id; the shown page changes only through switchPage.
		this.selectTabId = selectTabId;
	}

	/**
	 * 为tab中部分item设置提示语
	 * @param json json参数格式为{"tipText":内容,"tabIndex":第几项}
     */
	@SuppressLint("WrongViewCast")
	public void setTipText(String json){
		Log.d("nativeTab","设置tip提示信息 ，下传数据为："+json);
		JSONObject object = JSONObject.parseObject(json);
		String tipText = object.getString("tipText");
		String tabIndex = object.getString("tabIndex");
		// getChildAt indexes the grid's current child views, and that child must contain R.id.tip;
		// tabIndex must be a decimal string.
		View view = gvBottomBar.getChildAt(Integer.parseInt(tabIndex));
		EditText text = view.findViewById(R.id.tip);
		text.setText(tipText);
	}
}
