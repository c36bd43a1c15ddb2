/*
 * Receives broadcasts but takes no action: onReceive has an empty body, so every delivered intent
 * is ignored.
 */
package com.garvalin.maternalaid.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyBootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
