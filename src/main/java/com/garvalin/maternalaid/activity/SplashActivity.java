/*
 * Shows a splash screen and, once the network is available, forwards to the home, area-selection
 * or guide screen, then closes itself. onResume schedules a message 2000 ms later and onPause
 * cancels it; the handler navigates only when checkNetworkAvailable succeeds. If the device is
 * offline, the connectivity receiver registered in preInit records the state in the application.
 * While the screen is resumed, it reschedules the message 1000 ms later as soon as mobile or Wi-Fi
 * connects. The destination depends on the stored area id and an "isFirstLogin" preference.
 */
package com.garvalin.maternalaid.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.garvalin.maternalaid.R;
import com.garvalin.maternalaid.util.JETLog;
import com.umeng.analytics.MobclickAgent;

/**
 * Function:启动画面
 */
public class SplashActivity extends BaseFragmentActivity {
	
	/**
	 * The only message code; every send and removal uses it, so at most one navigation attempt is
	 * pending.
	 */
	private final static int WHAT_INIT_SYSTEM = 0;
	
	private String areaId;
	private NetStateReceiver netStateReceiver;
	/**
	 * Set in onResume and cleared in onPause, so the receiver never queues navigation while the
	 * screen is paused.
	 */
	private boolean isOnResume;
	/**
	 * An offline check here simply drops the message, leaving a later connectivity broadcast to
	 * retry.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (checkNetworkAvailable()) {
				goHome();
			}			
		}		
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.updateOnlineConfig(this);
		setContentView(R.layout.activity_splash);
		setupViewAddListener();
	}
	
	@Override
	protected boolean whetherNeedCreateVolley() {
		return false;
	}

	@Override
	protected void preInit() {
		super.preInit();		
		areaId = AIDApplication.getInstance().getAreaId();
		netStateReceiver = new NetStateReceiver();
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(netStateReceiver, filter);
	}

	@Override
	protected void setupView() {

	}

	@Override
	protected void onResume() {
		super.onResume();
		JETLog.d("SplashActivity", "onResume");
		JPushInterface.onResume(this);
		isOnResume = true;
		// Removing before sending keeps resume cycles from stacking several pending messages.
		mHandler.removeMessages(WHAT_INIT_SYSTEM);
		mHandler.sendEmptyMessageDelayed(WHAT_INIT_SYSTEM, 2000);
	}

	@Override
	protected void onPause() {
		super.onPause();
		isOnResume = false;
		// Cancels the pending attempt so the app never navigates from the background.
		mHandler.removeMessages(WHAT_INIT_SYSTEM);
		JETLog.d("SplashActivity", "onPause");
		JPushInterface.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		if (netStateReceiver != null) {
			try {
				// This second unregister may fail after the navigation helpers already
				// unregistered; the catch absorbs that.
				unregisterReceiver(netStateReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onDestroy();
	}

	private void goHome() {		
		// A null, empty or whitespace-only area id means no area has been chosen yet.
		if (TextUtils.isEmpty(areaId) || TextUtils.isEmpty(areaId.trim())) {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(SplashActivity.this);
			// A missing key reads as "-1", which leads to the guide, as does "1"; any other stored
			// value, such as "0", opens area selection.
			String isFirstLogin = sp.getString("isFirstLogin", "-1");
			if (!"-1".equals(isFirstLogin)  && !"1".equals(isFirstLogin)) {
				toAreaSelectActivity();
			} else {
				toGuideActivity();
			}
		} else {
			toPlatHomeActivity();
		}
	}
	
	private void toPlatHomeActivity() {
		// Unregisters before leaving so later connectivity changes cannot schedule navigation
		// again.
		unRegisterReceiver();
		Intent intent = new Intent(this, HomeActivity.class);
		startActivity(intent);
		popupCurrActivity();
	}
	
	private void toAreaSelectActivity() {
		unRegisterReceiver();
		Intent intent = new Intent(this, AreaSelectActivity.class);
		// Extra value 1 marks the splash screen as the origin for the area-selection screen.
		intent.putExtra("fromWhere", 1);
		startActivity(intent);
		popupCurrActivity();
	}
	
	private void toGuideActivity() {
		unRegisterReceiver();
		Intent intent = new Intent(this, GuideActivity.class);
		startActivity(intent);
		popupCurrActivity();
	}
	
	private void unRegisterReceiver() {
		if (netStateReceiver != null) {
			try {
				unregisterReceiver(netStateReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void createShortCut() {
		Intent shortcutintent = new Intent(
				"com.android.launcher.action.INSTALL_SHORTCUT");
		// 不允许重复创建
		shortcutintent.putExtra("duplicate", false);
		// 需要显示的名称
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
		// 快捷图片
		Parcelable icon = Intent.ShortcutIconResource.fromContext(
				getApplicationContext(), R.mipmap.ic_launcher);
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
		// 点击快捷图片，运行的程序主入口
		Intent mainIntent = new Intent(Intent.ACTION_MAIN);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		// The launcher intent targets this activity, so tapping the shortcut starts again at the
		// splash screen.
		mainIntent.setClass(SplashActivity.this, getClass());
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, mainIntent);
		// 发送广播
		sendBroadcast(shortcutintent);
	}
	
	private class NetStateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
				ConnectivityManager connectivityManager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo mobNetInfo = connectivityManager
						.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				NetworkInfo wifiNetInfo = connectivityManager
						.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				boolean isConnected = false;
				// Only mobile and Wi-Fi are checked; a null NetworkInfo counts as disconnected.
				if ((mobNetInfo != null && mobNetInfo.isConnected())
						|| (wifiNetInfo != null && wifiNetInfo.isConnected())) {
					isConnected = true;
				}
				// The application's connection flag is updated on every broadcast, whether
				// connected or not.
				AIDApplication.getInstance().setNetworkConnected(isConnected);
				// The shorter 1000 ms delay applies once connectivity arrives while the screen is
				// visible.
				if (isConnected && isOnResume && mHandler != null) {
					mHandler.removeMessages(WHAT_INIT_SYSTEM);
					mHandler.sendEmptyMessageDelayed(WHAT_INIT_SYSTEM, 1000);
				}
			}
		}
	}
}
