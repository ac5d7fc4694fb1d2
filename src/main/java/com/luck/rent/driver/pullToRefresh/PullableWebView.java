/*
 * WebView that allows a pull-down only while pulling is enabled and it is scrolled to its top.
 * PullToRefreshLayout checks this before it moves.
 */
package com.luck.rent.driver.pullToRefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/** 在顶部时可下拉刷新的WebView */
public class PullableWebView extends WebView {

	private boolean canPullDown = true;

	public PullableWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean canPullDown() {
		return canPullDown && getScrollY() == 0;
	}

	public void setCanPullDown(boolean canPullDown) {
		this.canPullDown = canPullDown;
	}
}
