/*
 * Takes update-check results and leads the user from a found update to installing it.
 * onUpdateResult and checkAppUpdateV2 derive a file name from the update URL. They then choose
 * between an install dialog when the apk is already stored, a no-network report posted through the
 * plugin, an immediate Wi-Fi download, or a dialog asking the user to download.
 * UpdateDownloadThread holds the download logic: it saves to a .tmp file under the update
 * directory, resumes it with an HTTP Range request, renames it when complete and signals progress
 * to a main-looper handler. Reports reach the plugin through the handler set by setCallback.
 */
package com.dornero.android.impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.net.Proxy;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.URLUtil;

import com.privebex.lib.config.LogConfig;
import com.s1.lib.internal.SdkEnvironment;
import com.s1.lib.internal.ServerError;
import com.s1.lib.plugin.PluginResultHandler2;
import com.privebex.lib.util.LogUtil;
import com.s1.lib.utils.NetworkUtils;
import com.dornero.android.impl.bean.UpdateInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

/**
 * As an UpdateManager.CheckCallback it can receive parsed UpdateInfo through onUpdateResult and
 * server errors through onError.
 */
public final class SkynetUpdateChecker implements UpdateManager.CheckCallback
{
	private static final String TAG = "CheckCallbackImpl";

	SkynetPlugin skynetPlugin;
    /**
     * Handler for reports to the plugin; it is null until setCallback runs, and every report path
     * in this class tests it before posting a task.
     */
    PluginResultHandler2 callback;
 
	public SkynetUpdateChecker(SkynetPlugin skynetPlugin) {
		this.skynetPlugin = skynetPlugin;
	}

	/**
	 * Asks to install the apk at apkPath in a dialog the back key cannot dismiss. For forced
	 * updates the negative button reads Exit and exits; otherwise it reads Cancel. Nothing is
	 * shown when no activity is current, and an exception from show() is swallowed and printed
	 * only in debug builds.
	 */
	final void showInstallDialog(final UpdateInfo info, final String apkPath) {
		final Activity act = SdkEnvironment.getInstance().getCurrentActivity();
		if (act != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(act);
			builder.setCancelable(false);
			builder.setTitle(skynetPlugin.getString("TIPS"));
			builder.setMessage(skynetPlugin.getString("install_tips"));
			builder.setPositiveButton(skynetPlugin.getString("action_install"),
					new InstallApkClickListener(this, apkPath));
			builder.setNegativeButton(info.is_force ? skynetPlugin.getString("EXIT") : skynetPlugin.getString("CANCEL"),
					new ForceExitClickListener(this, info));
			try {
				builder.show();
			} catch (Exception e) {
				if (LogConfig.DEBUG) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Like showInstallDialog, but offers only the install button with the install_tips_v2 text and
	 * has no exit or cancel choice.
	 */
	void showInstallDialogV2(final String apkPath) {
		final Activity act = SdkEnvironment.getInstance().getCurrentActivity();
		if (act != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(act);
			builder.setCancelable(false);
			builder.setTitle(skynetPlugin.getString("TIPS"));
			builder.setMessage(skynetPlugin.getString("install_tips_v2"));
			builder.setPositiveButton(skynetPlugin.getString("action_install"), new InstallApkV2ClickListener(this, apkPath));
			try {
				builder.show();
			} catch (Exception e) {
				if (LogConfig.DEBUG) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Directory for downloaded apks and their .tmp partial files; every apk path built in this
	 * class, including UpdateDownloadThread's, starts from it.
	 */
	private static final String updateDir = LogConfig.STORAGE_PATH + "update/";

	/**
	 * True when config is_use_custom_update is non-empty and is not "false" ignoring case, so
	 * "true" and "0" both enable it. getCurrentActivity() is dereferenced directly, so a current
	 * activity is required.
	 */
	private static boolean isCustomUpdateEnabled() {
		String ret = SdkEnvironment.getInstance(SdkEnvironment.getInstance().getCurrentActivity().getApplicationContext())
				.getConfigValue("is_use_custom_update");
		return !TextUtils.isEmpty(ret) && !ret.equalsIgnoreCase("false");
	}

	private String getDownloadTipMessage() {
		StringBuilder sb = new StringBuilder();
		sb.append(skynetPlugin.getString("apk_update_download_tip"));
		return sb.toString();
	}

	/**
	 * Download prompt with DownloadConfirmClickListener on the positive button and a plain Cancel.
	 * A BadTokenException from show(), which Android raises when the activity's window is gone, is
	 * ignored, so no dialog appears.
	 */
	private void showDownloadDialog(final UpdateInfo info) {
		final Activity act = SdkEnvironment.getInstance().getCurrentActivity();
		if (act == null) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(act);
		builder.setCancelable(false);
		builder.setTitle(skynetPlugin.getString("TIPS"));
		builder.setMessage(getDownloadTipMessage());
		
		
		builder.setPositiveButton(skynetPlugin.getString("DOWNLOAD"),  new DownloadConfirmClickListener(this, info));
		builder.setNegativeButton(skynetPlugin.getString("CANCEL"), null);

		try {
			builder.show();
		} catch (WindowManager.BadTokenException e) {
		}
	}

	/**
	 * Runs the same decision chain as onUpdateResult, without the is_latest test.
	 */
	private void handleDownload(UpdateInfo info) {

		// 默认仅在wifi下进行游戏下载，不提示用户，极端情况下3g/gprs进行下载将浪费用户流量
		final String requestUrl = info.url;

		// URLs that are not http or https fall through silently, with no dialog and no report.
		if (URLUtil.isNetworkUrl(requestUrl)) {
			String fileName = requestUrl.substring(requestUrl.lastIndexOf("/") + 1);
			fileName = URLEncoder.encode(fileName);
			if (fileName.length() > 255) {
				fileName = fileName.substring(0, 240);
			}
			String filePath = updateDir + fileName;
			String tmp = filePath + ".tmp";

			File apkFile = new File(filePath);
			File tmpFile = new File(tmp);
			boolean apkExists = apkFile.exists();
			boolean tmpExists = tmpFile.exists();
			// Branches are tested in order, so a finished apk is offered for install even when
			// offline; offline with a null callback skips the report and falls to the later tests.
			if (apkExists) {
				// 下载完成，即不存在tmp的文件
				// 直接提示安装
				showInstallDialog(info, filePath);
			} else if (!NetworkUtils.isNetworkAvailable(skynetPlugin.getApplicationContext()) && callback != null) {
				skynetPlugin.post(new ReportNoNetworkTask(this));
			} else if ("wifi".equals(NetworkUtils.getNetworkType(skynetPlugin.getApplicationContext()))
					&& (info.is_force_download || tmpExists) ) {
				// 强制更新或tmp存在（需要弹出进度条）
				final Activity act = SdkEnvironment.getInstance().getCurrentActivity();
				if (act != null) {
					new WifiDownloadThread(this, act, requestUrl, true, info).start();
				}
			} else {
				showUpdateDialog(info);
			}
		}
	}
	/**
	 * The message is the server's msg when it has non-blank text. Otherwise it is the built
	 * version message, except when custom update is on and the device is off Wi-Fi, which gets the
	 * short download tip. Download starts StartDownloadClickListener; the negative button exits
	 * for forced updates and otherwise just closes.
	 */
	private void showUpdateDialog(final UpdateInfo info) {
		final Activity act = SdkEnvironment.getInstance().getCurrentActivity();
		if (act == null) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(act);
		builder.setCancelable(false);
		builder.setTitle(skynetPlugin.getString("TIPS"));
		
		if (info.msg != null && !info.msg.trim().equals("")) {
			builder.setMessage(info.msg);
		} else {
			if ( !isCustomUpdateEnabled() ) {
				builder.setMessage(buildUpdateMessage(info));
			} else {
				if ("wifi".equals(NetworkUtils.getNetworkType(skynetPlugin.getApplicationContext()))) {
					builder.setMessage(buildUpdateMessage(info));
				} else {
					builder.setMessage(getDownloadTipMessage());
				}
			}
		}
		builder.setPositiveButton(skynetPlugin.getString("DOWNLOAD"), new StartDownloadClickListener(this, info));
		if (info.is_force) {
			builder.setNegativeButton(skynetPlugin.getString("EXIT"), new ExitClickListener(this));
		} else {
			builder.setNegativeButton(skynetPlugin.getString("CANCEL"), null);
		}

		try {
			builder.show();
		} catch (WindowManager.BadTokenException e) {
		}
	}

	/**
	 * Concatenates, with no separators added, the new-version text, the version, the
	 * download-available text, a description of the current network and the confirm text.
	 */
	private String buildUpdateMessage(UpdateInfo info) {
		StringBuilder sb = new StringBuilder();
		sb.append(skynetPlugin.getString("HAS_NEW_VERSION"));
		sb.append(info.version);
		sb.append(skynetPlugin.getString("DOWNLOAD_AVAILABLE"));
		sb.append(NetworkUtils.getNetworkDescription(skynetPlugin.getApplicationContext()));
		sb.append(skynetPlugin.getString("DOWNLOAD_NEW_VERSION_CONFIRM"));
		return sb.toString();
	}

	/**
	 * Thread that downloads the update apk, shown with a progress dialog
	 */
	class UpdateDownloadThread extends Thread {
		private static final String LOG_TAG = "DownloadThread";

		/**
		 * Codes for showErrorMessage, each mapped to a localized string; any other code sends a
		 * null text.
		 */
		static final int ERROR_CREATE_FILE = 1;
		static final int ERROR_NETWORK = 2;
		static final int ERROR_NO_SPACE = 3;
		static final int ERROR_SDCARD_UNAVAILABLE = 4;

		boolean resumeEnabled;

		/**
		 * Progress counts: totalLength is the response length plus any resumed bytes, and
		 * downloadedLength starts at the resumed offset when appending.
		 */
		long totalLength;
		long downloadedLength;

		private Activity activity;
		private String downloadUrl;
		/**
		 * Main-looper handler. The codes sent here are 0 when the transfer starts, 1 per 128 KB, 2
		 * when the file is complete, -1 on cancel and -2 with an error text in obj.
		 */
		private Handler handler = new DownloadProgressHandler(this, Looper.getMainLooper());
		/**
		 * Set by cancel() or when the length is unknown; the read loop checks it only after each
		 * 128 KB chunk.
		 */
		private boolean cancelled = false;

		/**
		 * The progress dialog is built here on the constructing thread, before start(), not on the
		 * download thread; it is only created, not shown.
		 */
		public UpdateDownloadThread(Activity activity, String url, boolean resumeEnabled) {
			this.activity = activity;
			this.downloadUrl = url;
			this.resumeEnabled = resumeEnabled;

			createProgressDialog();
		}

		/**
		 * Removes any queued -2 before sending, so only the newest error text stays pending.
		 */
		private void showErrorMessage(int errorCode) {
			String errorMsg = null;
			switch (errorCode) {
			case ERROR_CREATE_FILE:
				errorMsg = skynetPlugin.getString("CREATE_FILE_FAIL");
				break;
			case ERROR_NETWORK:
				errorMsg = skynetPlugin.getString("NETWORK_ERROR");
				break;
			case ERROR_NO_SPACE:
				errorMsg = skynetPlugin.getString("SDCARD_NOT_ENOUGH_SPACE");
				break;
			case ERROR_SDCARD_UNAVAILABLE:
				errorMsg = skynetPlugin.getString("sdcard_not_available");
				break;
			}
			Message msg = Message.obtain();
			msg.obj = errorMsg;
			msg.what = -2;
			handler.removeMessages(-2);
			handler.sendMessage(msg);
		}

		/**
		 * Overridden by subclasses such as InstallDownloadThread; empty by default.
		 */
		protected void onFailure() {
		}

		public void onSuccess(final String filePath) {
		}

		/**
		 * Null until downloadFile runs. It then points at an existing final file, or at the .tmp
		 * file during the transfer and at the renamed final file after a complete one.
		 */
		File targetFile;

		protected final File getTargetFile() {
			return targetFile;
		}

		/** target save directory **/
		private String targetDir;

		ProgressDialog progressDialog;

		/**
		 * Cancel downloading
		 */
		public final void cancel() {
			// The read loop notices the flag only at its next 128 KB check, so up to that many
			// more bytes may be written; any pending -1 is replaced rather than doubled.
			cancelled = true;

			handler.removeMessages(-1);
			handler.sendEmptyMessage(-1);
		}

		/**
		 * Downloads into targetDir, resuming a .tmp file when one exists. An existing non-empty
		 * final file ends the call at once with message 2. I/O exceptions propagate to run(),
		 * which reports them as network errors.
		 */
		private void downloadFile(String downloadUrl, String targetDir) throws IOException {
			String filename = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);
			filename = URLEncoder.encode(filename);

			if (filename.length() > 255) {
				filename = filename.substring(0, 240);
			}

			targetFile = new File(targetDir, filename);
			// if the target file is already exist
			// callback to user and finish download
			if (targetFile.exists() && targetFile.length() > 0) {
				handler.removeMessages(2);
				handler.sendEmptyMessage(2);
				return;
			}

			// resume from the temp file if it exists
			boolean append = false;
			targetFile = new File(targetDir, filename + ".tmp");
			// startLen is the current size of the .tmp file, or 0 when none exists.
			int startLen = targetFile.exists() ? (int) targetFile.length() : 0;
			if (targetFile.exists()) {
				append = true;
				if (LogConfig.DEBUG) {
					Log.d(LOG_TAG, "fileName:" + filename + " exist startLen:" + startLen);
				}
			} else {
				// createNewFile throws IOException when the directory cannot be written, and run()
				// reports that as a network error.
				targetFile.createNewFile();
			}

			// Message 0 is sent before the connection is even opened.
			handler.sendEmptyMessage(0);
			
			URL url = new URL(downloadUrl);
			URLConnection conn = null;

			// The system HTTP proxy is used only when Android reports both a host and a port;
			// otherwise the connection is direct.
			String host = Proxy.getHost(skynetPlugin.getApplicationContext());
			int port = Proxy.getPort(skynetPlugin.getApplicationContext());
			if (host == null || port == -1) {
				conn = url.openConnection();
			} else {
				SocketAddress addr = new InetSocketAddress(host, port);
				conn = url.openConnection(new java.net.Proxy(java.net.Proxy.Type.HTTP,
				addr));
			}
			// Sets a 10-second connect timeout; no read timeout is set here.
			conn.setConnectTimeout(10000);
			// Requests only the missing bytes; a 1,000,000-byte .tmp sends "Range:
			// bytes=1000000-".
			if (startLen != -1 && startLen != 0) {
				String rangeProperty = "bytes=" + startLen + "-";
				conn.addRequestProperty("Range", rangeProperty);
			}
			// getContentLength() gives -1 when the length is unknown; both -1 and 0 set cancelled
			// and end the call as a network error.
			long contentLength = conn.getContentLength();
			if (contentLength == -1 || contentLength == 0) {
				// content length unknown
				cancelled = true;
				showErrorMessage(ERROR_NETWORK);
				return;
			}
			// a server that ignores the range sends the whole file, which then replaces the partial one
			if (startLen > 0 && conn.getHeaderField("Content-Range") == null) {
				append = false;
				startLen = 0;
			}
			// Resuming at 1,000,000 with a 500,000-byte partial reply gives totalLength 1,500,000;
			// when Range was ignored, startLen was reset above, so the total is the whole body.
			totalLength = conn.getContentLength() + startLen;
			InputStream is = conn.getInputStream();
			if (is == null) {
				showErrorMessage(ERROR_NETWORK);
				return;
			}
			// append true continues the .tmp file; false truncates it, which happens for a new
			// file or a server that ignored Range.
			FileOutputStream fos = new FileOutputStream(targetFile, append);

			byte buf[] = new byte[4096];
			int len;

			// report progress every 128k bytes
			int flagBit = 1024 * 128;
			int countBuf = 0;
			// Without append, downloadedLength keeps its initial 0.
			if (append) {
				downloadedLength = startLen;
			}
			// Reads in 4 KB blocks; the cancel check and progress message 1 happen once at least
			// 128 KB has built up since the last report.
			do {
				len = is.read(buf);
				if (-1 == len) {
					break;
				}
				fos.write(buf, 0, len);
				downloadedLength += len;
				countBuf += len;
				if (countBuf < flagBit) {
					continue;
				}
				if (cancelled) {
					break;
				} else {
					countBuf = 0;
				}
				handler.removeMessages(1);
				handler.sendEmptyMessage(1);
			} while (!cancelled);
			// Completion is judged by byte count. Equal totals rename the file by removing ".tmp"
			// from its path and send message 2. A short transfer that was not cancelled becomes a
			// network error, and the .tmp stays for a later resume.
			if (totalLength == downloadedLength) {
				// rename tmp file to regular name
				String absolutePath = targetFile.getAbsolutePath();
				if (absolutePath.contains(".tmp")) {
					File completeFile = new File(absolutePath.replace(".tmp", ""));
					targetFile.renameTo(completeFile);
					targetFile = completeFile;
				}

				handler.removeMessages(2);
				handler.sendEmptyMessage(2);
			} else if (!cancelled) {
				// the connection ended before the whole file came
				showErrorMessage(ERROR_NETWORK);
			}

			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
				}
			}
		}

		/**
		 * Checks storage, creates the update directory, then downloads; each failure sends a
		 * single error message and ends the thread.
		 */
		@Override
		public void run() {
			// check that the sdcard is available
			if (!NetworkUtils.isSdCardAvailable(activity)) {
				showErrorMessage(ERROR_SDCARD_UNAVAILABLE);
				return;
			}

			// mkdirs saving download file
			targetDir = updateDir;
			File targetDirFile = new File(targetDir);
			if (!targetDirFile.exists()) {
				if (!targetDirFile.mkdirs()) {
					showErrorMessage(ERROR_CREATE_FILE);
					return;
				}
			}

			// do downloading
			try {
				downloadFile(downloadUrl, targetDir);
			} catch (Exception e) {
				// Any exception from downloadFile, including a malformed URL or file creation, is
				// reported as ERROR_NETWORK.
				showErrorMessage(ERROR_NETWORK);
				if (LogConfig.DEBUG) {
					e.printStackTrace();
				}
				return;
			}

		}

		public void reset() {
		}
		
		/**
		 * Horizontal-bar dialog the back key cannot dismiss. Its Cancel button, wired to
		 * CancelDownloadClickListener, is added only when custom update is off; with custom update
		 * on, the dialog offers no way to stop the download.
		 */
		private void createProgressDialog() {
			ProgressDialog dialog = new ProgressDialog(activity);
			dialog.setTitle(skynetPlugin.getString("game_updating"));
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			if ( !isCustomUpdateEnabled() ) {
				dialog.setButton(skynetPlugin.getString("CANCEL"), new CancelDownloadClickListener(this));
			}
			dialog.setCancelable(false);
		
			progressDialog = dialog;
		}
	};

	/**
	 * Server errors go to a new CheckUpdateErrorThread instead of being handled on the calling
	 * thread.
	 */
	@Override
	public final void onError(ServerError error) {
		new CheckUpdateErrorThread(this, error).start();
	}

	/**
	 * Tasks posted later read the handler stored here when they run, as ReportUpdateCheckErrorTask
	 * does.
	 */
	@Override
	public final void setCallback(PluginResultHandler2 callback) {
		this.callback = callback;
	}

	/**
	 * When the app is already the latest, nothing happens beyond a debug log; otherwise the
	 * install, report, download or prompt chain below runs.
	 */
	@Override
	public final void onUpdateResult(final UpdateInfo info) {
		
		
		if (info.is_latest) {
			if (LogConfig.DEBUG) {
				Log.i("Skynet", "check update result, the app is latest.");
			}
		} else {
			if (LogConfig.DEBUG) {
				Log.i("Skynet", "check update result, update forced = " + info.is_force);
			}

			// 默认仅在wifi下进行游戏下载，不提示用户，极端情况下3g/gprs进行下载将浪费用户流量
			final String requestUrl = info.url;
			
			// A URL that is not http or https ends handling with no dialog and no report.
			if (URLUtil.isNetworkUrl(requestUrl)) {
				String fileName = requestUrl.substring(requestUrl.lastIndexOf("/") + 1);
				fileName = URLEncoder.encode(fileName);
				if (fileName.length() > 255) {
					fileName = fileName.substring(0, 240);
				}
				String filePath = updateDir + fileName;
				String tmp = filePath + ".tmp";
				
				File apkFile = new File(filePath);
				File tmpFile = new File(tmp);
				boolean apkExists = apkFile.exists();
				boolean tmpExists = tmpFile.exists();
				// Branch order: a finished apk is offered for install first, even offline. If
				// offline with a callback set, a no-network task is posted. On Wi-Fi, a forced
				// download or an existing .tmp starts WifiDownloadThread without asking. Anything
				// else, including offline with a null callback, reaches showUpdateDialog.
				if (apkExists) {
					// 下载完成，即不存在tmp的文件
					// 直接提示安装
					showInstallDialog(info, filePath);
				} else if (!NetworkUtils.isNetworkAvailable(skynetPlugin.getApplicationContext()) && callback != null) {
					skynetPlugin.post(new ReportNoNetworkTask(this));
				} else if ("wifi".equals(NetworkUtils.getNetworkType(skynetPlugin.getApplicationContext())) 
						&& (info.is_force_download || tmpExists) ) {
					// 强制更新或tmp存在（需要弹出进度条）
					final Activity act = SdkEnvironment.getInstance().getCurrentActivity();
					// Without a current activity no download starts and nothing is reported.
					if (act != null) {
						new WifiDownloadThread(this, act, requestUrl, true, info).start();
					}
				} else {
					showUpdateDialog(info);
				}
			}
		}
	}
	
	/**
	 * Variant path that skips the is_latest, forced-download and .tmp tests. A bad URL is reported
	 * through ReportUpdateCheckErrorTask, and a stored apk gets the V2 install dialog. No network
	 * or no activity is reported through posted tasks when a callback is set. On Wi-Fi the
	 * download starts at once with resumeEnabled false; otherwise the user is asked to download.
	 */
	public final void checkAppUpdateV2(UpdateInfo info) {
		final String requestUrl = info.url;
		
		if (!URLUtil.isNetworkUrl(requestUrl)) {
			LogUtil.d(TAG, "appUpdateV2 !URLUtil.isNetworkUrl(url)");
			if (callback != null) {
				skynetPlugin.post(new ReportUpdateCheckErrorTask(this));
			}
			return;
		}
		
		String fileName = requestUrl.substring(requestUrl.lastIndexOf("/") + 1);
		fileName = URLEncoder.encode(fileName);
		if (fileName.length() > 255) {
			fileName = fileName.substring(0, 240);
		}
		String filePath = updateDir + fileName;
		File apkFile = new File(filePath);
		
		// Only the final apk is checked here; a leftover .tmp does not affect the branch.
		if (apkFile.exists()) {
			showInstallDialogV2(filePath);
		} else if (!NetworkUtils.isNetworkAvailable(skynetPlugin.getApplicationContext()) && callback != null) {
			// This branch needs both no network and a set callback; offline with a null callback
			// falls through to the Wi-Fi test.
			skynetPlugin.post(new ReportNoNetworkV2Task(this));
		} else if ("wifi".equals(NetworkUtils.getNetworkType(skynetPlugin.getApplicationContext()))) {
			final Activity act = SdkEnvironment.getInstance().getCurrentActivity();
			if (act == null) {
				LogUtil.d(TAG, "appUpdateV2 activity == null");
				if (callback != null) {
					skynetPlugin.post(new ReportNoActivityTask(this));
				}
			} else {
				new WifiDownloadV2Thread(this, act, requestUrl, false, info).start();
			}
		} else {
			// Off Wi-Fi, the prompt needs a current activity; without one, a no-activity task is
			// posted if a callback is set.
			Activity act = SdkEnvironment.getInstance().getCurrentActivity();
			if (act == null) {
				LogUtil.d(TAG, "appUpdateV2 activity == null");
				if (callback != null) {
					skynetPlugin.post(new ReportNoActivityTask(this));
				}
				return;
			}
			// Same prompt as showDownloadDialog: download tip, DownloadConfirmClickListener on
			// Download, plain Cancel, BadTokenException ignored.
			AlertDialog.Builder builder = new AlertDialog.Builder(act);
			builder.setCancelable(false);
			builder.setTitle(skynetPlugin.getString("TIPS"));
			
			builder.setMessage(getDownloadTipMessage());
			
			
			builder.setPositiveButton(skynetPlugin.getString("DOWNLOAD"),  new DownloadConfirmClickListener(this, info));
			builder.setNegativeButton(skynetPlugin.getString("CANCEL"), null);

			try {
				builder.show();
			} catch (WindowManager.BadTokenException e) {
			}
		}
	}
}
