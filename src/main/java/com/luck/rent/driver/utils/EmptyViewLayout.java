/*
 * Error view that puts itself into the content view's parent right after the content, using the
 * content's layout params, and swaps visibility with it. It starts hidden. showError hides the
 * content and shows a message with an optional button. showContentView does the reverse.
 */
package com.luck.rent.driver.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/** 出错时代替内容显示的视图：提示信息和按钮 */
public class EmptyViewLayout extends LinearLayout {

	private final View contentView;

	private final TextView errorMessage;

	private final Button errorButton;

	public EmptyViewLayout(Context context, View contentView) {
		super(context);
		this.contentView = contentView;
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		errorMessage = new TextView(context);
		errorButton = new Button(context);
		addView(errorMessage);
		addView(errorButton);
		setVisibility(GONE);
		// The content view must already have a ViewGroup parent when this is built, because both
		// the cast and the insertion depend on it.
		ViewGroup parent = (ViewGroup) contentView.getParent();
		// Inserting at the content's index plus one keeps sibling order. With content at index 1,
		// this view lands at index 2.
		parent.addView(this, parent.indexOfChild(contentView) + 1, contentView.getLayoutParams());
	}

	public void setErrorMessage(String message) {
		errorMessage.setText(message);
	}

	public void setShowErrorButton(boolean show) {
		errorButton.setVisibility(show ? VISIBLE : GONE);
	}

	public void setTitleErrorButton(String title) {
		errorButton.setText(title);
	}

	public void setErrorButtonClickListener(View.OnClickListener listener) {
		errorButton.setOnClickListener(listener);
	}

	public void showError() {
		contentView.setVisibility(GONE);
		setVisibility(VISIBLE);
	}

	public void showContentView() {
		setVisibility(GONE);
		contentView.setVisibility(VISIBLE);
	}
}
