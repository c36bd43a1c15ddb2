/*
 * Base activity that registers itself with PageManager on create and removes itself on destroy. It
 * owns the MyVolley request queue and a no-network dialog, both made in preInit.
 * setupViewAddListener fixes the setup order as preInit, setupView, then addListener. Subclasses
 * override those three steps. There are also helpers for the network check and the login state.
 */
package com.garvalin.maternalaid.activity;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.garvalin.maternalaid.R;
import com.garvalin.maternalaid.net.MyVolley;
import com.garvalin.maternalaid.service.PageManager;
import com.garvalin.maternalaid.util.NetWorkHelper;
import com.garvalin.maternalaid.util.T;

public class BaseFragmentActivity extends FragmentActivity {
    /**
     * Null until preInit runs, and also when whetherNeedCreateVolley returns false; stopped and
     * cleared in onDestroy.
     */
    protected MyVolley volley;

    protected AlertDialog noNetworkDlg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered on create. Removal happens through popupCurrActivity or in onDestroy.
        PageManager.getPageManager().pushActivity(this);
    }

    /**
     * Final so the order can't change: preInit creates volley and the dialog before the views and
     * listeners that may use them.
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

    protected void setupView() {
    }

    /**
     * 有些需要 action bar 标题的，即有toolbar_actionbar title的
     *
     * @param title
     */
    protected void setupView(String title) {
    }

    protected void addListener() {
    }

    protected void preInit() {
        createWIFISettingDlg();

        // Subclasses that send no requests can override whetherNeedCreateVolley to return false.
        if (whetherNeedCreateVolley()) {
            volley = new MyVolley(this);
        }
    }

    protected boolean whetherNeedCreateVolley() {
        return true;
    }

    protected void readIntentExtras() {
    }

    /**
     * Only built here; checkNetworkAvailable decides when to show or dismiss it.
     */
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
                if (android.os.Build.VERSION.SDK_INT > 10) { // 3.0以上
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

    /**
     * Also called from onDestroy, so an activity popped early is popped again there.
     */
    public void popupCurrActivity() {
        PageManager.getPageManager().popActivity(this);
    }

    /**
     * Returns availability and brings the dialog in line with it: dismissed when online, shown
     * once when offline.
     */
    protected boolean checkNetworkAvailable() {
        boolean isAvail = true;
        if (NetWorkHelper.isNetworkAvailable(this)) {
            if(noNetworkDlg != null && noNetworkDlg.isShowing()) {
                noNetworkDlg.dismiss();
            }
        } else {
            if(noNetworkDlg != null && !noNetworkDlg.isShowing()) {
                noNetworkDlg.show();
            }

            isAvail = false;
        }

        return isAvail;
    }

    @Override
    protected void onDestroy() {

        // Stopped before super.onDestroy so no replies arrive for a destroyed activity's handlers.
        if (volley != null) {
            volley.stop();
            volley = null;
        }

        PageManager.getPageManager().popActivity(this);

        super.onDestroy();
    }

    public MyVolley getMyVolley() {
        return volley;
    }

    /**
     * Requires the application class to be AIDApplication; otherwise the cast throws.
     */
    protected String getUserId_2() {
        return ((AIDApplication) getApplication()).getUserId_2();
    }

    /**
     * Shows the log-in toast itself on false, so callers can simply return.
     */
    public boolean hasLogin() {
        boolean hasLogin = true;
        if (!((AIDApplication) getApplication()).hasLogin()) {
            hasLogin = false;
            T.showShort(this, "请先登录");
        }

        return hasLogin;
    }
}
