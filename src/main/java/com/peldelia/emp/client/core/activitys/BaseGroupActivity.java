/*
 * Hosts a stack of child pages inside one screen. Each page is started through the activity group,
 * its window's decor view is appended to a ViewFlipper, and its url is pushed onto a TabStack, so
 * flipper children and stack entries stay in the same order. Going back pops views and urls
 * together and destroys the matching child activities. When only one page remains, the back
 * request is handed to the parent activity. onCreate must run first, since it creates both the
 * flipper and the stack.
 */
package com.peldelia.emp.client.core.activitys;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.R;
import com.peldelia.emp.client.core.component.exception.AppException;
import com.peldelia.emp.client.sdk.SDKUtil;
import com.peldelia.emp.client.uitl.Log4j;

/**
 * 组页面。
 * 【备注】
 * <ul>
 * <li>group维护一个viewflipper，用于切换前后页面的动画显示，并用TabStack保存页面顺序。</li>
 * <li>【切换页面】调用本类的switchActivity函数时，通过Activity组启动页面，设置进入页面、退出页面的动画，并将页面视图添加到viewflipper。</li>
 * </ul>
 *
 */
public class BaseGroupActivity extends BaseActivity {
	/**
	 * Shows one child page at a time; its children line up one-to-one with the entries of stack.
	 */
	protected ViewFlipper vf;
	protected TabStack stack;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_content);
		this.stack = new TabStack();
		this.vf = (ViewFlipper) findViewById(R.id.content);
		
		Intent intent = this.getIntent();
		if(intent != null){
			// The first page comes from the "url" extra, and without it the group opens empty; a
			// missing "jsonData" defaults to an empty JSON object.
			String url = intent.getStringExtra("url");					
			String params = intent.getStringExtra("jsonData");		
			
			if(params == null){params = "{}";}
			if(url != null){			
				url = getReallyPage(url);				
				switchActivity(url, params,R.anim.push_left_in, R.anim.push_left_out);			
			}
		}
		
	}

	
	
	/**
	 * 切换页面，入栈。
	 * @param url　工程内绝对路径。[startActivity(String, Intent)]
	 * @param json
	 * @param inAnimation 页面打开时的动画。
	 * @param outAnimation　 页面关闭时的动画。
	 */
	public void switchActivity(String url, String json,int inAnimation, int outAnimation) {
		// When no model is returned, the intent carries no class or extras and is passed to the
		// group as it is.
		ActivityModel model = SDKUtil.getInstance("utile");
		Intent intent = new Intent();
		if (model != null) {
			intent.setClassName(getPackageName(), model.getClassName());		
			intent.putExtra("jsonData", json);
			intent.putExtra("jsUrl", url);
			intent.putExtra("model", model.getClassName());
			model.setUsed(true);
		}	
		Window window = getMactivityGroup().startActivity(url,intent);
		View v = window.getDecorView();		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);		
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		// Makes the child page fill the flipper.
		v.setLayoutParams(param);	
		try	{
			vf.setInAnimation(AnimationUtils.loadAnimation(this,inAnimation));
			vf.setOutAnimation(AnimationUtils.loadAnimation(this,outAnimation));						
		}catch(Resources.NotFoundException ne){}	
		vf.addView(v);
		// Shows the view just added, which is the last child; its url is pushed afterwards so the
		// stack top matches the visible page.
		vf.showNext();		
		stack.push(url);
		
	}


	/***
	 * 页面回退一页。
	 * @param url　回退到指定页面名称。
	 * @param json
	 */
	public void back(String url, String json) {	
		// With one page or none there is nothing to pop locally.
		if (stack.size() > 1) {
			vf.setInAnimation(AnimationUtils.loadAnimation(this,
					R.anim.push_right_in));
			vf.setOutAnimation(AnimationUtils.loadAnimation(this,
					R.anim.push_right_out));	
			if(url == null){
				// The previous child is shown before the last one is removed, so the flipper never
				// removes the view it is displaying.
				vf.showPrevious();
				vf.removeViewAt(stack.size() - 1);
				getMactivityGroup().destroyActivity(stack.pop(), true);
			}else{
				if(stack.size() != 0){
					// -1 means the named page is not on the stack, which raises an AppException.
					int start = stack.getIndexByViewsName(getReallyPage(url));
					if(start != -1){
						// clearStack(start - 1) removes the last start flipper children. For
						// example, start 2 removes two views and start 0 removes none.
						clearStack(start - 1);
						vf.showNext();
						doTabBack(json);						
						}else{
							AppException.raise("tab 页签中不存在" + url);
						}					
					}
				}
		} else {	
			((BaseActivity) getParent()).pressBackKey();		
		}	
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean stop = true;
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if (stack.size() > 1) {
				// With more than one page the back key pops the top page and is consumed; with one
				// page the method returns false and does not consume it.
				back(null, "{}");
				}else{
					stop = false;
				}
			}else{
				stop = super.onKeyDown(keyCode, event);
			}
		return stop;
	}
	
	/**
	 * Only views and stack entries are dropped here; unlike clearStack(int), no destroyActivity
	 * call is made.
	 */
	public void clearStack() {
		vf.removeAllViews();
		stack.clear();
	}
	
	public void clearStack(int index) {
		// Removes the last index + 1 children. With 4 pages and index 1, size is 2, so the views
		// at positions 2 and 3 go. Each url returned by popSome is then destroyed in the group.
		int size = stack.size() - (index + 1);
		vf.removeViews(size,index + 1);
		for (String url : stack.popSome(index)) {
			getMactivityGroup().destroyActivity(url, true);
		}
	}


	@Override
	public void goBack(String url, String json, boolean paramIsObject) {
		// paramIsObject is ignored; the request is handled as a tab back.
		back(url,json);
	}
	
	public void doTabBack(String json){		
		// The page notified is the one stack.getFirst() returns, looked up in the activity group
		// by that url.
		String first = stack.getFirst();	
		Log4j.debug(first);
		BaseActivity baseAct = (BaseActivity) getMactivityGroup().getActivity(first);	
		Log4j.debug(baseAct.toString());
		Log4j.debug(json);
		baseAct.fireOnBackEvent(json, false);		
	}
}
