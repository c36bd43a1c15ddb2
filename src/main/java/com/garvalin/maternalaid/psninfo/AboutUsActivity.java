/*
 * Shows the about screen: the installed version, the latest version with its date, and a hotline.
 * Taps check for updates, open the service protocol screen or open the dialer. Version info comes
 * from the application-wide cache when present; otherwise setupView fetches it silently.
 * verInfoResponse parses the reply and hands it to onFinishGetVerInfo. That method caches the info
 * and creates the AppModuleManager that the update check on tap needs.
 */
package com.garvalin.maternalaid.psninfo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.garvalin.maternalaid.R;
import com.garvalin.maternalaid.activity.AIDApplication;
import com.garvalin.maternalaid.activity.BaseToolbarRoboActivity;
import com.garvalin.maternalaid.bean.VersionInfo;
import com.garvalin.maternalaid.service.AppModuleManager;
import com.garvalin.maternalaid.service.DataResponse;
import com.garvalin.maternalaid.service.DataService;
import com.garvalin.maternalaid.util.T;

import roboguice.inject.InjectView;

/**
 * 关于我们
 */
public class AboutUsActivity extends BaseToolbarRoboActivity {
    @InjectView(tag = "rl_latestvesion_aboutus")
    private RelativeLayout rlCheckVesrion;
    @InjectView(tag = "rl_protocol_aboutus")
    private RelativeLayout rlSrvProtocol;
    @InjectView(tag = "tv_hotline_aboutus")
    private TextView tvHotline;
    @InjectView(tag = "tv_currvesion_aboutus")
    private TextView tvCurrVersion;
    @InjectView(tag = "tv_latestvsn_about")
    private TextView tvLatestVersion;
    @InjectView(tag = "tvvsndate_about")
    private TextView tvVsnDate;
    /**
     * Starts true, so the first tap fetches before checking. When setupView finds cached info, it
     * stays true, so that first tap still fetches and then checks.
     */
    private boolean needGetVer = true;
    private DataResponse verInfoResponse;
    private VersionInfo verConf;
    /**
     * Created only in onFinishGetVerInfo. The tap's else branch relies on needGetVer being false
     * only after that has happened.
     */
    private AppModuleManager moduleManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setupViewAddListener(getResources().getString(R.string.about_us));
    }

    @Override
    protected void preInit() {
        super.preInit();
        // One response object is reused for every fetch. Its loading flag and bool argument carry
        // state from getLatestVersion into onResponse.
        verInfoResponse = new DataResponse() {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                VersionInfo info = null;
                // An empty or unparseable reply leaves info null, which onFinishGetVerInfo reports
                // with a failure toast.
                if (!TextUtils.isEmpty(response)) {
                    Gson gson = new Gson();
                    try {
                        info = gson.fromJson(response, VersionInfo.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // getBoolArgs returns the flag set by getLatestVersion: true for a fetch the user
                // asked for, false for the silent one.
                onFinishGetVerInfo(info, getBoolArgs());
            }

            // Network errors go only to the base handler. onFinishGetVerInfo is not called, so no
            // failure toast appears for them.
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }

        };
    }

    @Override
    protected void setupView(String title) {
        super.setupView(title);
        String appname = getResources().getString(R.string.app_name);
        // For a version name "2.3" this shows the app name followed directly by "v2.3", with no
        // space.
        tvCurrVersion.setText(appname + "v" + AIDApplication.getInstance().getVersionName());

        verConf = AIDApplication.getInstance().getVersionInfo();
        if (verConf == null) {
            // With no cached info the fetch is silent (false). Success then only fills the fields
            // and clears needGetVer, without an update prompt.
            getLatestVersion(false);
        } else {
            tvLatestVersion.setText(verConf.versionname);
            tvVsnDate.setText(verConf.date);
            // An empty cached hotline leaves the layout's own text in place, whereas
            // onFinishGetVerInfo clears it.
            if (!TextUtils.isEmpty(verConf.hotline)) {
                tvHotline.setText(verConf.hotline);
            }
        }
    }

    @Override
    protected void addListener() {
        super.addListener();
        rlCheckVesrion.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // While info has not been fetched on this screen, a tap fetches and then checks.
                // Otherwise moduleManager already exists from that fetch.
                if (needGetVer) {
                    getLatestVersion(true);
                } else {
                    // 检查是否需要升级
                    moduleManager.checkMainAppUpdate();
                }
            }
        });

        rlSrvProtocol.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toSaleServiceWebView();
            }
        });

        tvHotline.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Nothing happens when there is no version info or no hotline yet.
                if ((verConf != null) && (!TextUtils.isEmpty(verConf.hotline))) {
                    // Every hyphen is removed before dialing, so "12-34-56" becomes "123456".
                    if (verConf.hotline.indexOf("-") == -1) {
                        // 无连接符
                        callPhoneNumber(verConf.hotline);
                    } else {
                        // 有连接符，去掉后拨打
                        callPhoneNumber(verConf.hotline.replace("-", ""));
                    }
                }
            }
        });
    }

    /**
     * On success the info is stored both here and application-wide, so later screens skip the
     * fetch, and the latest version name and date are shown. A fetch the user asked for checks for
     * an update at once. A silent fetch only clears needGetVer, so the next tap checks directly.
     */
    private void onFinishGetVerInfo(VersionInfo verInfo, final boolean needCheckVer) {
        if (verInfo == null) {
            T.showShort(this, "获取版本信息失败");
        } else {
            // 记录最新版本配置信息
            verConf = verInfo;
            AIDApplication.getInstance().setVersionInfo(verInfo);
            if (moduleManager == null) {
                moduleManager = new AppModuleManager(verInfo, this);
            } else {
                moduleManager.setVersionInfo(verInfo);
            }

            if (needCheckVer) {
                // 检查是否需要升级
                moduleManager.checkMainAppUpdate();
            } else {
                needGetVer = false;
            }
            tvLatestVersion.setText(verInfo.versionname);
            tvVsnDate.setText(verInfo.date);

            if (TextUtils.isEmpty(verInfo.hotline)) {
                tvHotline.setText("");
            } else {
                tvHotline.setText(verInfo.hotline);
            }
        }
    }

    private void getLatestVersion(final boolean needCheckVer) {
        // A tap while a fetch is in flight is ignored, and so is its needCheckVer value.
        if (!verInfoResponse.isLoading()) {
            verInfoResponse.setIsLoading(true);
            // The flag rides on the shared response object because onResponse has no other way to
            // know which kind of fetch it is answering.
            verInfoResponse.setBoolArgs(needCheckVer);
            DataService.getVersionInfo(volley, verInfoResponse);
        }
    }

    private void toSaleServiceWebView() {
        Intent intent = new Intent(this, ServiceAfterSaleActivity.class);
        startActivity(intent);
    }

    /**
     * 拨打客服电话
     */
    private void callPhoneNumber(String number) {
        if (!TextUtils.isEmpty(number)) {
            // ACTION_DIAL only opens the dialer with the number filled in. The user still places
            // the call.
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + number));
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        // moduleManager is non-null only after a successful fetch.
        if (null != moduleManager) {
            moduleManager.freeResource();
        }
        super.onDestroy();
    }
}
