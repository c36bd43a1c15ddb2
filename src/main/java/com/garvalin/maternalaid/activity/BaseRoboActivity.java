/*
 * Base activity for the app's RoboGuice screens. onCreate registers the instance with PageManager
 * and prebuilds a no-network dialog. Subclasses then call setupViewAddListener, which creates the
 * MyVolley client and progress dialog that later calls rely on. The class also offers network and
 * login checks, loading display, app-wide broadcasts (close page, switch tab, cart and order
 * events) and its own handling of the hardware back key.
 */
package com.garvalin.maternalaid.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import com.garvalin.maternalaid.R;
import com.garvalin.maternalaid.net.MyVolley;
import com.garvalin.maternalaid.service.PageManager;
import com.garvalin.maternalaid.util.NetWorkHelper;
import com.garvalin.maternalaid.util.T;
import com.garvalin.maternalaid.widget.dialog.UnLimitProgressDialog;

import roboguice.activity.RoboActivity;

public class BaseRoboActivity extends RoboActivity {

    /**
     * When set, the hardware back key calls this instead of popupCurrActivity; see onKeyDown.
     */
    protected IBackoffClickListener backOffListener;

    /**
     * Null until preInit runs with whetherNeedCreateVolley true; onDestroy stops it and sets it
     * back to null.
     */
    protected MyVolley volley;

    /**
     * Created together with volley in preInit; showOnLoading and dismissOnLoading do nothing while
     * it is null.
     */
    private UnLimitProgressDialog progressDialog;

    protected AlertDialog noNetworkDlg;

    /**
     * Set only by registClosePageReceiver; onDestroy unregisters it when it is non-null.
     */
    private BroadcastReceiver mCloseReceiver;

    protected interface IBackoffClickListener {
        void onClick();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A subclass can return false from whetherNeedPageManger to skip the push, but onDestroy
        // still calls popActivity for every instance.
        if (whetherNeedPageManger()) {
            PageManager.getPageManager().pushActivity(this);
        }

        // The dialog is only built here; checkNetworkAvailable decides when it is shown.
        createWIFISettingDlg();
    }

    /**
     * 读取启动参数
     */
    protected void readIntentExtras() {

    }

    /**
     * Final, so preInit, setupView and addListener always run in this order and listeners are
     * attached only after views are looked up. Call it after setContentView so the lookups can
     * find the views.
     */
    protected final void setupViewAddListener() {
        preInit();
        setupView();
        addListener();
    }

    protected final void setupViewAddListener(String title) {
        preInit();
        setupView(title);
        addListener();
    }

    protected void preInit() {
        // Returning false leaves volley and progressDialog null, so the dialog-based loading
        // display is unavailable.
        if (whetherNeedCreateVolley()) {
            volley = new MyVolley(this);
            progressDialog = new UnLimitProgressDialog(this);
        }
    }

    protected boolean whetherNeedPageManger() {
        return true;
    }

    protected boolean whetherNeedCreateVolley() {
        return true;
    }

    /**
     * 初始化界面，如setContentView, findViewById等
     */
    protected void setupView() {
    }

    protected void setupView(String title) {
    }

    protected void addListener() {

    }

    protected void popupCurrActivity() {
        PageManager.getPageManager().popActivity(this);
    }

    private void createWIFISettingDlg() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle("网络提示信息");
        builder.setMessage("网络不可用，如果继续，请先设置网络！");
        builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = null;
                // 先判断当前系统版本
                if (Build.VERSION.SDK_INT > 10) { // 3.0以上
                    intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                } else {
                    intent = new Intent();
                    ComponentName component = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
                    intent.setComponent(component);
                    intent.setAction("android.intent.action.VIEW");
                }
                startActivity(intent);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        noNetworkDlg = builder.create();
    }

    @Override
    protected void onDestroy() {
        if (mCloseReceiver != null) {
            unregisterReceiver(mCloseReceiver);
        }
        if (volley != null) {
            volley.stop();
            volley = null;
        }
        super.onDestroy();
        // Popped after super.onDestroy on every destroy, including instances that skipped the push
        // in onCreate.
        PageManager.getPageManager().popActivity(this);
    }

    /**
     * Keeps the dialog in step with the result. It is shown once when the network is down (not
     * re-shown while visible) and dismissed when the network is back; the boolean is returned
     * either way.
     */
    protected boolean checkNetworkAvailable() {
        boolean isAvaileble = NetWorkHelper.isNetworkAvailable(this);
        if (isAvaileble) {
            if (null != noNetworkDlg && noNetworkDlg.isShowing()) {
                noNetworkDlg.dismiss();
            }
        } else {
            if (null != noNetworkDlg && !noNetworkDlg.isShowing()) {
                noNetworkDlg.show();
            }
        }
        return isAvaileble;
    }

    protected void registClosePageReceiver() {
        // Every activity that called this and is still alive finishes when sendClosePageBroadcast
        // fires, including the sender if it registered.
        mCloseReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("com.garvalin.maternalaid.intent.action.CLOSE_PAGE")) {
                    finish();
                }
            }
        };
        registerReceiver(mCloseReceiver, new IntentFilter("com.garvalin.maternalaid.intent.action.CLOSE_PAGE"));
    }

    protected String getUserId_2() {
        return ((AIDApplication) getApplication()).getUserId_2();
    }

    protected String getUserName() {
        return ((AIDApplication) getApplication()).getUserName();
    }

    protected String getAreaId() {
        return ((AIDApplication) getApplication()).getAreaId();
    }

    /**
     * Unlike checkNetworkAvailable, this asks AIDApplication instead of NetWorkHelper and reports
     * failure through T.showShort instead of the dialog.
     */
    protected boolean checkNetworkConnected() {
        if (AIDApplication.getInstance().isConnectNetwork()) {
            return true;
        } else {
            T.showShort(this, "网络不可用,请连接网络");
            return false;
        }
    }

    protected void showOnLoading() {
        if (null != progressDialog && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    protected void dismissOnLoading() {
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * True only when the network is connected and the user is logged in. The network is checked
     * first, so an offline user gets the network message even if logged in.
     */
    protected boolean hasLogin() {
        boolean has = false;
        if (AIDApplication.getInstance().isConnectNetwork()) {
            if (AIDApplication.getInstance().hasLogin()) {
                has = true;
            } else {
                T.showShort(this, "没有登录,请先登录");
            }
        } else {
            T.showShort(this, "网络不可用,请连接网络");
        }
        return has;
    }

    protected void clearLoginInfo() {
        SharedPreferences appPrefer = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor edit = appPrefer.edit();
        // Clears every key in the default shared preferences, not only login data, including the
        // first-run flags GuideActivity stores there. commit writes synchronously.
        edit.clear().commit();
    }

    /**
     * tab标签切换
     */
    protected void switchTabSpec(int tabIndex) {
        // The index travels as the "tabIndex" int extra; no range check is done here.
        Intent intent = new Intent("com.garvalin.maternalaid.intent.action.CHANGE_TAB_SPEC");
        intent.putExtra("tabIndex", tabIndex);
        sendBroadcast(intent);
    }

    protected void sendClosePageBroadcast() {
        Intent intent = new Intent("com.garvalin.maternalaid.intent.action.CLOSE_PAGE");
        sendBroadcast(intent);
    }

    /**
     * 通知加载购物车数据
     */
    public void notifyReloadCartData() {
        Intent intent = new Intent("com.garvalin.maternalaid.intent.action.LOAD_CARTS");
        sendBroadcast(intent);
    }

    /**
     * 通知订单提交成功
     */
    public void notifyOrderSubmitSuccess() {
        Intent intent = new Intent("com.garvalin.maternalaid.intent.action.ORDER_SUBMIT_SUCCESS");
        sendBroadcast(intent);
    }

    /**
     * 拦截物理返回键
     */
    @Override
    public boolean onKeyDown(final int keyCode, KeyEvent event) {
        // Handles only the back key on ACTION_DOWN. Returning true marks it consumed, so
        // Activity's default back handling does not run; other keys go to super.
        if (event.getAction() == KeyEvent.ACTION_DOWN && KeyEvent.KEYCODE_BACK == keyCode) {
            if (null == backOffListener) {
                popupCurrActivity();
            } else {
                backOffListener.onClick();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
