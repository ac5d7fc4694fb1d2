/*
 * Stand-in for Umeng's analytics SDK, which no registry serves: the page
 * start/end calls MainActivity makes, doing nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
