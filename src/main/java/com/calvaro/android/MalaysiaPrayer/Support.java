/*
 * Shows the support screen from its layout and adds no behaviour of its own.
 */
package com.calvaro.android.MalaysiaPrayer;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockActivity;

/**
 * Shows how to get support.
 */
public class Support extends SherlockActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.support);
	}
}
