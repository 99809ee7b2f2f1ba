/*
 * Fills the about screen's version line by formatting the package's versionName into the
 * about_version string; if the package lookup fails, that view keeps the text it has from the
 * layout.
 */
package com.calvaro.android.MalaysiaPrayer;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;

/**
 * Shows the app's name and the version read from the package.
 */
public class About extends SherlockActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		try {
			String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			((TextView) findViewById(R.id.textAboutVersion)).setText(getString(R.string.about_version, version));
		} catch (PackageManager.NameNotFoundException e) {
		}
	}
}
