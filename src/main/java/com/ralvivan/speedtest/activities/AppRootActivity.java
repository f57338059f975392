/*
 * Base activity that reports each pause and resume to UsageTracker with the base context, before
 * the inherited lifecycle handling runs.
 */
package com.ralvivan.speedtest.activities;

import cn.com.senter.toolkit.app.RootAppCompatActivity;

import com.ralvivan.UsageTracker;

public class AppRootActivity extends RootAppCompatActivity {

	@Override
	protected void onPause() {
		UsageTracker.onPause(getBaseContext());
		super.onPause();
	}

	@Override
	protected void onResume() {
		UsageTracker.onResume(getBaseContext());
		super.onResume();
	}

}
