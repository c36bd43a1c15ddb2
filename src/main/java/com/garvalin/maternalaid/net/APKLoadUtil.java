/*
 * Downloads APK files as labelled background tasks, reports their progress to a Handler and opens
 * the system installer once a file is ready. addDownLoadTask validates the inputs, then
 * checkTaskBeforeLoad either installs a suitable existing file or clears the way for a new
 * APKSiteFileFetch. Each task's listener posts messages whose obj is the package name: what 4 on
 * start, 5 on progress (arg1), 6 on completion, and 7 on error (arg1 is the error code).
 * loadTaskPool is shared state: a task is added when it starts and removed on completion, by
 * stopFetchTask, or by stopAndClearTask.
 */
package com.garvalin.maternalaid.net;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.garvalin.maternalaid.net.breakpointload.APKSiteFileFetch;
import com.garvalin.maternalaid.net.breakpointload.SiteFileFetch;
import com.garvalin.maternalaid.net.breakpointload.SiteInfoBean;
import com.garvalin.maternalaid.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

/**
 * APK安装包异步加载工具类
 * 
 */
public class APKLoadUtil {

	/**
	 * Maps each task's load label to its fetch task. The label-based query methods below all look
	 * tasks up here.
	 */
	private HashMap<String, APKSiteFileFetch> loadTaskPool = null;
	private Context mContext;
	/**
	 * Receives the progress messages posted by each task's listener.
	 */
	private Handler handler;

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            Context
	 * @param handler
	 *            Handler
	 */
	public APKLoadUtil(Context context, Handler handler) {
		mContext = context;
		this.handler = handler;
		loadTaskPool = new HashMap<String, APKSiteFileFetch>();
	}

	/**
	 * Returns true only when a new fetch was started. It returns false for blank arguments, a URL
	 * with no separator, an existing APK that was good enough and went straight to install, or an
	 * IOException while creating the task.
	 */
	public boolean addDownLoadTask(String APKUrl, String fileSavePath,
			final String packageName, final int versionCode) {
		boolean result = false;
		if (APKUrl != null && !"".equals(APKUrl.trim()) && fileSavePath != null
				&& !"".equals(fileSavePath.trim()) && packageName != null
				&& !"".equals(packageName.trim())) {
			// The file name is the text after the last separator. For example, ".../dl/app-2.apk"
			// gives "app-2.apk".
			int index = APKUrl.lastIndexOf(File.separator);
			if (index != -1) {
				String fileName = APKUrl.substring(index + 1);
				if (checkTaskBeforeLoad(fileSavePath, fileName, packageName,
						versionCode)) {
					try {
						SiteInfoBean bean = new SiteInfoBean(APKUrl,
								fileSavePath, fileName, 3);
						final APKSiteFileFetch task = new APKSiteFileFetch(bean,
								packageName, versionCode);
						// The task is registered before start(), so checkTaskExist already sees it
						// while the download runs.
						loadTaskPool.put(task.getLoadLabel(), task);
						SiteFileFetch.LoadProgressListener listener = new SiteFileFetch.LoadProgressListener(
								task.getLoadLabel()) {

							// Makes sure installApk is called only once, even if this listener
							// gets onCompleteLoad more than once.
							private boolean isInstalling;

							@Override
							public void onstartLoad() {
								Message beginMsg = handler.obtainMessage();
								// 开始下载
								beginMsg.what = 4;
								beginMsg.obj = task.getPackageName();
								handler.sendMessage(beginMsg);
							}

							@Override
							public void onStopLoad(int errorCode, String message) {
								Message errMsg = handler.obtainMessage();
								// 下载出错
								errMsg.what = 7;
								errMsg.obj = task.getPackageName();
								errMsg.arg1 = errorCode;
								handler.sendMessage(errMsg);
							}

							@Override
							public void onProgressUpdate(int progress) {
								Message msg = handler.obtainMessage();
								// 下载进度
								msg.what = 5;
								msg.arg1 = progress;
								msg.obj = task.getPackageName();
								handler.sendMessage(msg);
							}

							@Override
							public void onCompleteLoad() {
								Message msg = handler.obtainMessage();
								// 下载完成
								msg.what = 6;
								msg.obj = task.getPackageName();
								handler.sendMessage(msg);
								// 清理当前任务
								if (loadTaskPool != null) {
									APKSiteFileFetch fetch = loadTaskPool
											.get(loadLabel);
									if (fetch != null) {
										fetch.siteStop();
									}

									loadTaskPool.remove(loadLabel);
								}
								if (!isInstalling) {
									isInstalling = true;
									installApk(task.getLoadSaveFilePath());
								}
							}

						};
						task.setLoadProgListener(listener);
						task.start();

						result = true;
					} catch (IOException e) {

						e.printStackTrace();
					}
				}

			}
		}
		return result;
	}

	/**
	 * 停止所有下载任务线程并且清空加载任务表
	 */
	public void stopAndClearTask() {
		if (loadTaskPool != null) {
			Iterator<String> iter = loadTaskPool.keySet().iterator();
			if (iter != null) {
				while (iter.hasNext()) {
					APKSiteFileFetch fetch = loadTaskPool.get(iter.next());
					if (fetch != null) {
						fetch.siteStop();
					}

				}
			}

			// The map is cleared after the loop rather than during it, because removing entries
			// while iterating keySet would throw ConcurrentModificationException.
			loadTaskPool.clear();
		}
	}

	public boolean checkTaskExist(String taskLabel) {
		if (TextUtils.isEmpty(taskLabel)) {
			return false;
		}
		return loadTaskPool.containsKey(taskLabel);
	}

	/**
	 * Returns true when the label is empty or has no task, and also when the task has completed.
	 * It returns false only when the pool is null or the labelled task has not completed.
	 */
	public boolean hasCompleteTask(String taskLabel) {
		boolean result = true;
		if (!TextUtils.isEmpty(taskLabel)) {
			if (loadTaskPool != null) {
				if (loadTaskPool.containsKey(taskLabel)) {
					APKSiteFileFetch fetchTask = loadTaskPool.get(taskLabel);
					boolean completeLoad = fetchTask.hasCompleted();
					result = completeLoad;
				}
			} else {
				result = false;
			}
		}
		return result;
	}

	/**
	 * Does not check hasCompleted. installApk itself returns without action when the saved path is
	 * not an existing file.
	 */
	public void orderInstallApk(String taskLabel) {
		if (!TextUtils.isEmpty(taskLabel)) {
			if (loadTaskPool != null) {
				if (loadTaskPool.containsKey(taskLabel)) {
					APKSiteFileFetch fetchTask = loadTaskPool.get(taskLabel);
					installApk(fetchTask.getLoadSaveFilePath());
				}
			}
		}
	}

	/**
	 * A label that is empty or not in the pool is ignored. Otherwise the task is stopped and then
	 * removed.
	 */
	public void stopFetchTask(String taskLabel) {
		if (!TextUtils.isEmpty(taskLabel)) {
			if (loadTaskPool != null) {
				if (loadTaskPool.containsKey(taskLabel)) {
					APKSiteFileFetch fetchTask = loadTaskPool.get(taskLabel);
					if (fetchTask != null) {
						fetchTask.siteStop();
					}

					loadTaskPool.remove(taskLabel);
				}
			}
		}
	}

	/**
	 * 判断是否能够进行新一个安装包文件的下载
	 * 
	 * @param fileSavePath
	 *            String
	 * @param fileName
	 *            String
	 * @param packageName
	 *            String
	 * @param versionCode
	 *            int
	 * @return boolean
	 */
	private boolean checkTaskBeforeLoad(String fileSavePath, String fileName,
			String packageName, int versionCode) {
		// true means a download should start. Blank inputs are ruled out earlier in
		// addDownLoadTask, and false also results when an existing APK is handed to the installer.
		boolean needLoad = true;
		if (fileSavePath != null && fileName != null && packageName != null) {
			File file = new File(fileSavePath);
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			if (!file.exists()) {
				file.mkdir();
			}
			File apkFile = new File(fileSavePath + File.separator + fileName);
			File loadInfoFile = new File(fileSavePath + File.separator
					+ fileName + ".info");
			// The existing APK is checked only when no ".info" file sits beside it. If that file
			// exists, the APK is left alone and the download goes ahead.
			if (!loadInfoFile.exists()) {

				if (apkFile.exists()) {
					PackageInfo info = null;
					try {
						info = FileUtils.getPackageInfo(fileSavePath
								+ File.separator + fileName, mContext);
						if (info != null) {
							if (info.applicationInfo.packageName
									.equals(packageName)) {
								// For example, with a required versionCode of 10, a file at 12 is
								// installed and no download starts, while a file at 9 is deleted
								// and downloaded again. A wrong package, unreadable info or any
								// exception also deletes the file.
								if (info.versionCode >= versionCode) {
									// 安装APK文件
									installApk(apkFile.getAbsolutePath());
									needLoad = false;
								} else {
									apkFile.delete();
								}
							} else {
								apkFile.delete();
							}
						} else {
							apkFile.delete();
						}
					} catch (Exception e) {
						e.printStackTrace();
						apkFile.delete();
					}

				}
			}

		} else {
			needLoad = false;
		}
		return needLoad;
	}

	/**
	 * 安装APK文件
	 * 
	 * @param apkFilePath
	 *            String
	 */
	private void installApk(String apkFilePath) {
		if (apkFilePath != null && !"".equals(apkFilePath.trim())) {
			File apkfile = new File(apkFilePath);
			if (!apkfile.isFile() || !apkfile.exists()) {
				return;
			}
			try {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
						"application/vnd.android.package-archive");
				mContext.startActivity(i);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
