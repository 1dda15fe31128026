/*
 * Shows child models as swipeable pages inside an inflated layout's pager. creatUi must run before
 * render, because render uses the pager that creatUi finds. render first renders every child, then
 * installs an adapter that hands the pager each child's own native view, and adds a page listener.
 * When the model is tagged "inTab", that listener keeps the parent NativeTab in step, and current
 * carries the previously selected index from one selection to the next.
 */
package com.peldelia.emp.client.core.nativemodel.mydefined.viewpager;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.R;
import com.peldelia.emp.client.core.nativemodel.BaseContainerUIModel;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.core.nativemodel.mydefined.tab.NativeTab;

/**
 * 分页组件：原生组件为包含MyViewPager的FrameLayout，子组件为各页。
 * 在tab中(tag为inTab)滑动到非选中项时通知所属的NativeTab并记录选中项
 */
public class NativeViewPager extends BaseContainerUIModel {

	private static final long serialVersionUID = 1L;

	private MyViewPager pager;

	/**
	 * Starts at 0, the pager's first page, and is the old index handed to switchItem.
	 */
	private int current = 0;

	public NativeViewPager(BaseActivity context) {
		super(context);
		this.setType("emp-viewpager");
	}

	@Override
	public void creatUi() {
		setNativeWidget(LayoutInflater.from(context).inflate(R.layout.view_pager, null));
		pager = (MyViewPager) getNativeWidget().findViewById(R.id.viewPager);
	}

	@Override
	public void render() {
		for (BaseWidgetModel child : children) {
			child.render();
		}
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return children.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// The child's own view is added, not a copy, so destroyItem must remove it before
				// the same page can be added again.
				View view = children.get(position).getNativeWidget();
				container.addView(view);
				return view;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if ("inTab".equals(getTag())) {
					NativeTab tab = (NativeTab) getParent();
					// Tab ids compare as decimal strings: selecting page 2 while the tab already
					// holds "2" skips the switch.
					if (!String.valueOf(position).equals(tab.getSelectTabId())) {
						tab.switchItem(current, position);
						tab.setSelectTabId(String.valueOf(position));
					}
				}
				current = position;
			}
		});
	}
}
