/*
 * Checks installed app and module versions against server data. Reused dialogs ask the user
 * whether to download, and downloads are handed to APKLoadUtil. APKLoadUtil and an install
 * broadcast receiver both report back through one Handler. That Handler turns each message into an
 * onUpdateStatusChanged call on the registered listener and drives the download progress dialog.
 * The constructor registers the receiver on the given Context, so the owner must call freeResource
 * when done to stop tasks and unregister it. Versions are compared as Android versionCode
 * integers, and each download task is keyed by package name plus version code.
 */
package com.garvalin.maternalaid.service;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.garvalin.maternalaid.R;
import com.garvalin.maternalaid.bean.AppLink;
import com.garvalin.maternalaid.bean.UriResFile;
import com.garvalin.maternalaid.bean.VersionInfo;
import com.garvalin.maternalaid.net.APKLoadUtil;
import com.garvalin.maternalaid.util.AppContext;
import com.garvalin.maternalaid.util.JETLog;
import com.garvalin.maternalaid.util.T;

import java.util.List;

/**
 * 负责获取APP子模块，主程序的下载及安装工作
 * 
 * 
 */
public class AppModuleManager {
	/**
	 * Message codes handled by updateHandler; each branch reads a package name from obj, and the
	 * progress and error codes also read arg1.
	 */
	public final static int MSG_UPDATE_APPLINK = 1;
	public final static int MSG_FINISH_APP_INSTALL = 2;
	public final static int MSG_SHOW_PROGRESS_BAR = 3;
	public final static int MSG_DOWN_BEGIN = 4;
	public final static int MSG_DOWN_UPD_PROGRESS = 5;
	public final static int MSG_DOWN_COMPLETE = 6;
	public final static int MSG_DOWNLOAD_ERROR = 7;

	/**
	 * When VersionInfo.force_upgrade equals this value, the app update dialog gets no postpone
	 * button on that call.
	 */
	public final static int APP_UPDATE_FORCE = 1;

	private SharedPreferences sp;
	/**
	 * btnUpdateModuleDlg is the module dialog's positive button, and its tag holds the module
	 * currently offered.
	 */
	private Button btnMainAppDlg, btnUpdateModuleDlg;
	private VersionInfo versionInfo;
	private PackageManager pm;
	/**
	 * Dialogs are created lazily on first use and then reused, with only their message, tag or
	 * buttons refreshed.
	 */
	private AlertDialog dlgModuleUpdNotice, dlgAppUpdNotice, downProgressDlg;
	private Context context;
	private APKLoadUtil apkLoadUtil;
	private InstallOkReceiver installReceiver;

	private OnUpdateStatusChangeListener statusChangeListener;
	private String appPackageName;
	private LayoutInflater inflater;
	private Handler updateHandler;
	private ProgressBar downProgressBar;
	/**
	 * Stays 0 when context is null or the package lookup fails, so any positive server version
	 * then counts as newer.
	 */
	private int currAppVersionCode;

	public AppModuleManager(VersionInfo versionInfo, Context context) {
		super();
		this.versionInfo = versionInfo;
		this.context = context;
		if (context != null) {
			this.appPackageName = context.getPackageName();
			try {
				PackageManager pm = context.getPackageManager();
				PackageInfo pi = pm.getPackageInfo(appPackageName, 0);
				this.currAppVersionCode = pi.versionCode;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		init();
	}

	/**
	 * 初始化各对象控件，并注册模块安装的广播接受器
	 */
	private void init() {
		inflater = LayoutInflater.from(context);
		// A Handler built with no Looper binds to the constructing thread's Looper, so the manager
		// must be created on a thread that has one, normally the UI thread, since the toasts and
		// dialogs below run there.
		updateHandler = new Handler() {
			@Override
			public void dispatchMessage(Message msg) {
				if (msg.what == MSG_UPDATE_APPLINK) {
				} else if (msg.what == MSG_FINISH_APP_INSTALL) {
					String packageName = (String) msg.obj;
					updateStatusOnChanged(packageName, false, 0);
				} else if (msg.what == MSG_SHOW_PROGRESS_BAR) {
					String packageName = (String) msg.obj;
					updateStatusOnChanged(packageName, true, 0);
				} else if (msg.what == MSG_DOWN_UPD_PROGRESS) {
					String packageName = (String) msg.obj;
					// arg1 is the progress value, passed straight to the listener and to the
					// progress bar.
					updateStatusOnChanged(packageName, true, msg.arg1);
				} else if (msg.what == MSG_DOWN_BEGIN) {
					String packageName = (String) msg.obj;
					updateStatusOnChanged(packageName, true, 0);
				} else if (msg.what == MSG_DOWNLOAD_ERROR) {
					String packageName = (String) msg.obj;
					// Reporting true then false first resets progress to 0, then tells the
					// listener the update has ended.
					updateStatusOnChanged(packageName, true, 0);
					updateStatusOnChanged(packageName, false, 0);
					// arg1 carries the failure kind: -1 and -2 get specific toasts, and any other
					// value gets a generic one.
					switch (msg.arg1) {
					case -1:
						Toast.makeText(context, "获取下载资源文件长度失败", Toast.LENGTH_SHORT).show();
						break;
					case -2:
						Toast.makeText(context, "下载资源文件不存在", Toast.LENGTH_SHORT).show();
						break;
					default:
						Toast.makeText(context, "下载资源文件失败", Toast.LENGTH_SHORT).show();
						break;
					}
					if (downProgressDlg != null && downProgressDlg.isShowing()) {
						downProgressDlg.dismiss();
					}
				} else if (msg.what == MSG_DOWN_COMPLETE) {
					String packageName = (String) msg.obj;
					// Pushes the bar to 100 before the dialog closes, then reports the update as
					// finished.
					updateStatusOnChanged(packageName, true, 100);
					if (downProgressDlg != null && downProgressDlg.isShowing()) {
						downProgressDlg.dismiss();
					}
					updateStatusOnChanged(packageName, false, 0);
				}
			}
		};
		sp = PreferenceManager.getDefaultSharedPreferences(context);
		installReceiver = new InstallOkReceiver();
		apkLoadUtil = new APKLoadUtil(context, updateHandler);

		// Matches every newly installed package, not just modules; ACTION_PACKAGE_ADDED carries a
		// package: URI, so the filter needs the package scheme to match.
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		filter.addDataScheme("package");
		context.registerReceiver(installReceiver, filter);

		pm = context.getPackageManager();
	}

	public void setUpdateChangeListener(
			OnUpdateStatusChangeListener statusChangeListener) {
		this.statusChangeListener = statusChangeListener;
	}

	public void setVersionInfo(VersionInfo versionInfo) {
		this.versionInfo = versionInfo;
	}

	/**
	 * 检测模块是否更新
	 * 
	 * @param moduleLink
	 * @return 返回是否需要判断模块更新
	 */
	private boolean checkModuleNeedUpdate(UriResFile moduleLink) {
		boolean moduleOnUpdate = false;
		PackageInfo moduleInfo = null;
		// getPackageInfo throws when the module is not installed; the exception is swallowed,
		// moduleInfo stays null, and the module is treated as absent.
		try {
			moduleInfo = pm.getPackageInfo(moduleLink.packagename,
					PackageManager.GET_UNINSTALLED_PACKAGES);
			JETLog.d("MyVolley", "packagename=" + moduleInfo.packageName
					+ ",versioncode=" + moduleInfo.versionCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// An absent module always goes to checkCanDownLoad; an installed one goes there only when
		// the server versioncode is higher. For example, server 5 over installed 4 prompts, while
		// 4 over 4 returns false.
		if (moduleInfo == null) {
			moduleOnUpdate = checkCanDownLoad(moduleLink, false);
		} else {
			int appCode = moduleLink.versioncode;
			if (appCode > moduleInfo.versionCode) {
				moduleOnUpdate = checkCanDownLoad(moduleLink, true);
			}
		}
		return moduleOnUpdate;
	}

	/**
	 * Returns true in every branch. The task key is package name plus version code, so
	 * "com.example.mod" with 3 gives "com.example.mod3". A finished task is handed to
	 * orderInstallApk instead of prompting again; an existing unfinished task leads to no action.
	 */
	private boolean checkCanDownLoad(UriResFile moduleLink,
			boolean hasInstalled) {
		// 检测此模块的安装包是否已下载或者正在下载
		if (apkLoadUtil.checkTaskExist(moduleLink.packagename
				+ moduleLink.versioncode)) {// 正在下载或已下完
			if (apkLoadUtil.hasCompleteTask(moduleLink.packagename
					+ moduleLink.versioncode)) {// 已下完
				apkLoadUtil.orderInstallApk(moduleLink.packagename
						+ moduleLink.versioncode);
			}
		} else {// 询问用户是否要立即下载
			// An installed module shows its own description; a missing one shows the fixed
			// not-installed text, which takes priority in showModuleUpateNotice.
			if (hasInstalled) {
				showModuleUpateNotice(moduleLink, null);
			} else {
				showModuleUpateNotice(moduleLink, "此功能未安装,想使用须要更新");
			}
		}
		return true;
	}

	private void startDownLoad(UriResFile moduleLink) {
		if (moduleLink == null || TextUtils.isEmpty(moduleLink.resurl)) {
			return;
		}
		String moduleApkUrl = moduleLink.resurl;
		// The temp file location comes from AppContext.TEMP_FILE; the package name and version
		// code identify the task.
		apkLoadUtil.addDownLoadTask(moduleApkUrl, AppContext.TEMP_FILE,
				moduleLink.packagename, moduleLink.versioncode);
	}

	/**
	 * 获取APP可启动activity信息封装类
	 * 
	 * @param packageName
	 * @return
	 */
	public AppLink queryAppLink(String packageName) {
		// Looks for ACTION_MAIN activities inside the package and uses the first match for both
		// the label and the explicit launch target.
		Intent launch = new Intent(Intent.ACTION_MAIN);
		launch.setPackage(packageName);
		AppLink appLink = new AppLink();
		appLink.packageName = packageName;
		List<ResolveInfo> appInfos = pm.queryIntentActivities(launch,
				PackageManager.GET_UNINSTALLED_PACKAGES);
		if (appInfos != null && appInfos.size() > 0) {
			ResolveInfo firstInfo = appInfos.get(0);
			appLink.lable = firstInfo.loadLabel(pm).toString();
			Intent target = new Intent();
			ComponentName comp = new ComponentName(
					firstInfo.activityInfo.packageName, firstInfo.activityInfo.name);
			target.setComponent(comp);
			appLink.target = target;
		} else {
			// With no launchable activity, the label falls back to the text after the last dot, so
			// "com.example.reader" gives "reader". With no dot, lastIndexOf is -1 and the whole
			// name is used; target stays unset.
			appLink.lable = packageName.substring(packageName
					.lastIndexOf(".") + 1);
		}
		return appLink;
	}

	/**
	 * 检测APK资源包模块是否需要更新
	 * 
	 * @return 返回是否需要判断模块更新
	 */
	public boolean checkAppModule(UriResFile moduleLink) {
		if (moduleLink == null || TextUtils.isEmpty(moduleLink.resurl)) {
			return false;
		}

		// Only URLs ending in .apk, ignoring case, count as modules; for example "mod.APK" passes.
		if (!moduleLink.resurl.toLowerCase().endsWith(".apk")) {
			return false;
		}

		return checkModuleNeedUpdate(moduleLink);

	}

	/**
	 * 检测APP主程序版本是否需要更新
	 * 
	 */
	public void checkMainAppUpdate() {
		// Without an archive URL nothing is shown, not even the up-to-date toast.
		if (versionInfo == null
				|| TextUtils.isEmpty(this.versionInfo.archive)) {
			return;
		}
		int versionCode = versionInfo.versioncode;
		// An equal or lower server code counts as current.
		if (versionCode > currAppVersionCode) {
			showMainAppUpateNotice();
		} else {
			T.showLong(context, "当前已是最新版本");
		}
	}

	/**
	 * 模块或APP的更新进度回调
	 * 
	 * @param packageName
	 * @param onUpdating
	 * @param progress
	 */
	private void updateStatusOnChanged(String packageName, boolean onUpdating,
			int progress) {
		// Also mirrors progress onto the download dialog's bar while that dialog is visible;
		// downProgressBar is assigned whenever downProgressDlg is built.
		if (statusChangeListener != null) {
			statusChangeListener.onUpdateStatusChanged(packageName, onUpdating,
					progress);
		}
		if (downProgressDlg != null && downProgressDlg.isShowing()) {
			downProgressBar.setProgress(progress);
		}
	}

	public InstallOkReceiver getInstallReceiver() {
		return installReceiver;
	}

	/**
	 * 释放占用的相关资源
	 */
	public void freeResource() {
		// Drops queued progress messages so none reach the listener after release.
		if (updateHandler != null) {
			updateHandler.removeMessages(MSG_DOWN_UPD_PROGRESS);
		}
		if (apkLoadUtil != null) {
			apkLoadUtil.stopAndClearTask();
		}
		if (installReceiver != null) {
			// Nulling the receiver makes a repeat call skip unregisterReceiver, which throws for a
			// receiver that is no longer registered.
			context.unregisterReceiver(installReceiver);
			installReceiver = null;
		}
	}

	/**
	 * 当模块需要安装升级时提示用户
	 * 
	 * @param moduleLink
	 */
	private void showModuleUpateNotice(final UriResFile moduleLink, String desc) {
		if (context == null) {
			return;
		}

		// The dialog and its button listeners are built once. The listeners read the module from
		// the positive button's tag, because the moduleLink captured at creation would be stale on
		// later calls.
		if (dlgModuleUpdNotice == null) {
			dlgModuleUpdNotice = new AlertDialog.Builder(context).create();
			dlgModuleUpdNotice.setTitle("功能更新");
			dlgModuleUpdNotice.setButton(AlertDialog.BUTTON_POSITIVE, "立即更新",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
							if (btnUpdateModuleDlg != null) {
								Object tagObj = btnUpdateModuleDlg.getTag();
								if (tagObj != null) {
									// This local shadows the method parameter and holds the module
									// tagged for the current prompt.
									UriResFile moduleLink = (UriResFile) tagObj;
									startDownLoad(moduleLink);
								}
							}
						}
					});
			dlgModuleUpdNotice.setCanceledOnTouchOutside(false);
			dlgModuleUpdNotice.setButton(AlertDialog.BUTTON_NEGATIVE, "以后再说",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
							if (btnUpdateModuleDlg != null) {
								Object tagObj = btnUpdateModuleDlg.getTag();
								if (tagObj != null && statusChangeListener != null) {
									UriResFile moduleLink = (UriResFile) tagObj;
									statusChangeListener
											.onUpdateLater(moduleLink.name);
								}
							}
						}
					});
		}
		// Message priority is the caller's desc, then the module description, both parsed as HTML;
		// otherwise the message is empty.
		if (!TextUtils.isEmpty(desc)) {
			dlgModuleUpdNotice.setMessage(Html.fromHtml(desc));
		} else if (!TextUtils.isEmpty(moduleLink.description)) {
			dlgModuleUpdNotice
					.setMessage(Html.fromHtml(moduleLink.description));
		} else {
			dlgModuleUpdNotice.setMessage("");
		}
		// getButton returns null until the dialog is shown, so on first use the button is fetched
		// and tagged in onShow. On later calls it is tagged directly and the show listener is
		// cleared.
		if (btnUpdateModuleDlg == null) {
			dlgModuleUpdNotice
					.setOnShowListener(new DialogInterface.OnShowListener() {
						@Override
						public void onShow(DialogInterface dialog) {
							btnUpdateModuleDlg = dlgModuleUpdNotice
									.getButton(AlertDialog.BUTTON_POSITIVE);
							btnUpdateModuleDlg.setTag(moduleLink);
						}
					});
		} else {
			btnUpdateModuleDlg.setTag(moduleLink);
			dlgModuleUpdNotice.setOnShowListener(null);
		}

		// If the dialog is already showing, the new message and tag apply to the visible dialog.
		if (!dlgModuleUpdNotice.isShowing()) {
			dlgModuleUpdNotice.show();
		}
	}

	/**
	 * 当APP主程序需要安装升级时提示用户
	 */
	private void showMainAppUpateNotice() {
		if (context == null || versionInfo == null || TextUtils.isEmpty(this.versionInfo.archive)) {
			return;
		}
		if (dlgAppUpdNotice == null) {
			dlgAppUpdNotice = new AlertDialog.Builder(context).create();
			dlgAppUpdNotice.setTitle("软件版本更新");
			dlgAppUpdNotice.setButton(AlertDialog.BUTTON_POSITIVE, "立即更新",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
							if (appPackageName != null) {
								// The progress dialog opens only when addDownLoadTask returns
								// true; its label, package name plus version code, is what cancel
								// passes to stopFetchTask.
								if (apkLoadUtil.addDownLoadTask(
										versionInfo.archive,
										AppContext.TEMP_FILE, appPackageName,
										versionInfo.versioncode)) {
									showDownloadDialog(appPackageName
											+ versionInfo.versioncode);
								}
							}
						}
					});
			dlgAppUpdNotice.setCanceledOnTouchOutside(false);
		}
		if (TextUtils.isEmpty(versionInfo.description)) {
			dlgAppUpdNotice.setMessage("");
		} else {
			dlgAppUpdNotice
					.setMessage(Html.fromHtml(versionInfo.description));
		}
		// When force_upgrade is APP_UPDATE_FORCE, this call adds no postpone button.
		if (versionInfo.force_upgrade != APP_UPDATE_FORCE) {
			dlgAppUpdNotice.setButton(AlertDialog.BUTTON_NEGATIVE, "以后再说",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
							if (appPackageName != null
									&& statusChangeListener != null) {
								statusChangeListener.onUpdateLater(appPackageName);
							}
						}
					});
		}

		if (!dlgAppUpdNotice.isShowing()) {
			dlgAppUpdNotice.show();
		}
	}

	/**
	 * Builds the dialog once from layout_horizon_progress and keeps its bar in downProgressBar for
	 * updateStatusOnChanged; cancel stops the download named by the taskLabel captured at build
	 * time.
	 */
	private void showDownloadDialog(final String taskLabel) {
		if (context == null || TextUtils.isEmpty(taskLabel)) {
			return;
		}

		if (downProgressDlg == null) {
			downProgressDlg = new AlertDialog.Builder(context).create();
			downProgressDlg.setTitle("软件版本更新");
			downProgressDlg
					.setCanceledOnTouchOutside(false);

			View v = inflater.inflate(R.layout.layout_horizon_progress, null);
			downProgressBar = (ProgressBar) v.findViewById(R.id.progress);
			downProgressDlg.setView(v);
			downProgressDlg.setButton(AlertDialog.BUTTON_NEGATIVE, "取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
							apkLoadUtil.stopFetchTask(taskLabel);
						}
					});
		}
		// Dismissing before show restarts a dialog that is already open.
		if (downProgressDlg.isShowing()){
			downProgressDlg.dismiss();
		}
		downProgressDlg.show();
	}

	/**
	 * Implemented by the owner to follow updates. onUpdateStatusChanged gets a package name,
	 * whether work is ongoing, and a progress value. onUpdateLater gets the module name, or the
	 * app package name, when the user postpones.
	 */
	public interface OnUpdateStatusChangeListener {
		/**
		 * 模块下载安装过程状态回调
		 * 
		 * @param moduleLabel
		 * @param onProcessing
		 * @param process
		 */
		public void onUpdateStatusChanged(String moduleLabel,
				boolean onProcessing, int process);

		public void onUpdateLater(String moduleLabel);
	}

	/**
	 * Runs for every ACTION_PACKAGE_ADDED broadcast. The data URI's scheme-specific part is the
	 * package name, so package:com.example.mod gives com.example.mod. It is forwarded as
	 * MSG_FINISH_APP_INSTALL so the listener hears that the update ended.
	 */
	public class InstallOkReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
				/* 安装成功后要执行的动作 */
				String packageName = intent.getData().getSchemeSpecificPart();
				Message updMsg = Message.obtain(updateHandler,
						MSG_FINISH_APP_INSTALL, packageName);
				updateHandler.sendMessage(updMsg);
			}
		}
	}

}
