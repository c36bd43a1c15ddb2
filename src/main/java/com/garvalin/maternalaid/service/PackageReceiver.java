/*
 * Handles package-removed broadcasts. When the removed package is this app's own, it sets the
 * default shared preference "isFirstLogin" to "1". Any other action, or any other package, results
 * in at most two log lines and no change.
 */
package com.garvalin.maternalaid.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.garvalin.maternalaid.util.JETLog;

public class PackageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Assumes the intent carries an action; equals is called on getAction().
		if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
			String mePackageName = context.getPackageName();
			// For a package broadcast the data URI looks like "package:com.example.app", so the
			// scheme-specific part is the bare package name.
			String packageName = intent.getData().getSchemeSpecificPart();
			JETLog.i("Test", "mePackageName =" + mePackageName);
			JETLog.i("Test", packageName + " PACKAGE_REMOVED ");
			if (mePackageName.equals(packageName)) {
				SharedPreferences sp = PreferenceManager
						.getDefaultSharedPreferences(context);
				// commit() writes the preference to disk before returning.
				sp.edit().putString("isFirstLogin", "1").commit();
			}
		}
	}

}
