/*
 * Base activity that tells JPush when a subclass resumes or pauses, and also resumes push delivery
 * on every resume.
 */
package com.cy.haosj;

import android.app.Activity;
import android.content.Context;

import cn.jpush.android.api.JPushInterface;

/**
 * 基类Activity
 */
public class BaseAcitvity extends Activity {
	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
		Context context = getApplicationContext();
		JPushInterface.resumePush(context);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}
}
