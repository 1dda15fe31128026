/*
 * Stack of page urls with the newest at index 0, so getIndexByViewsName counts from the newest
 * page and popSome can drop everything down to and including that position.
 */
package com.peldelia.emp.client.core.activitys;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 页面url栈，最新的在前
 */
public class TabStack {

	private final LinkedList<String> urls = new LinkedList<String>();

	public void push(String url) {
		urls.addFirst(url);
	}

	public String pop() {
		return urls.pollFirst();
	}

	public String getFirst() {
		return urls.peekFirst();
	}

	public int size() {
		return urls.size();
	}

	public void clear() {
		urls.clear();
	}

	/**
	 * @return 从最新页面数起的位置，不存在为-1
	 */
	public int getIndexByViewsName(String name) {
		return urls.indexOf(name);
	}

	/**
	 * 出栈index+1个页面
	 * @return 出栈的页面url
	 */
	public List<String> popSome(int index) {
		List<String> popped = new ArrayList<String>();
		// Pops index+1 entries: 0 removes only the newest and -1 pops nothing; if fewer entries
		// remain, pop returns null and nulls are added.
		for (int i = 0; i <= index; i++) {
			popped.add(pop());
		}
		return popped;
	}
}
