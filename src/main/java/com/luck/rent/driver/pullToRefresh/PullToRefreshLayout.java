/*
 * Pull-to-refresh layout that places a header text view above its content, hidden by a negative
 * top margin equal to its own height. Raw touch events drive it. Moves scroll the layout by half
 * the finger's travel while the PullableWebView at child index 1 is at its top. Releasing past the
 * header height keeps the header in view and calls the listener, and the header stays until
 * refreshFinish scrolls back.
 */
package com.luck.rent.driver.pullToRefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

/** 下拉刷新布局：头部在内容之上，内容在顶部时下拉露出头部，松开超过头部高度即刷新 */
public class PullToRefreshLayout extends LinearLayout {

	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);
	}

	private final TextView header;

	private final int headerHeight;

	private OnRefreshListener onRefreshListener;

	private float downY;

	private float pullDownY;

	private boolean isRefreshing = false;

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// The header is 60dp in pixels; for example, density 3 gives 180px.
		headerHeight = (int) (60 * getResources().getDisplayMetrics().density);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight);
		params.topMargin = -headerHeight;
		addView(header, params);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			pullDownY = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!isRefreshing && ((PullableWebView) getChildAt(1)).canPullDown()) {
				// Half the finger's travel, clamped at 0 so that pushing upward does nothing. A
				// drag from y=10 to y=600 pulls (600-10)/2 = 295px.
				pullDownY = Math.max(0, (ev.getY() - downY) / 2);
				scrollTo(0, (int) -pullDownY);
				header.setText(pullDownY >= headerHeight ? "释放立即刷新" : "下拉刷新");
			}
			break;
		case MotionEvent.ACTION_UP:
			// A release during a refresh leaves the header in place, because only a pull that is
			// not refreshing scrolls back.
			if (pullDownY >= headerHeight) {
				isRefreshing = true;
				scrollTo(0, -headerHeight);
				header.setText("正在刷新...");
				onRefreshListener.onRefresh(this);
			} else if (!isRefreshing) {
				scrollTo(0, 0);
			}
			pullDownY = 0;
			break;
		}
		// Events go on to the children whatever the pull state.
		return super.dispatchTouchEvent(ev);
	}

	/** 结束刷新，0成功，1失败 */
	public void refreshFinish(int refreshResult) {
		header.setText(refreshResult == 0 ? "刷新成功" : "刷新失败");
		isRefreshing = false;
		scrollTo(0, 0);
	}
}
