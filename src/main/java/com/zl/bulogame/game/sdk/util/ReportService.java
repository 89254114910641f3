/*
 * Uploads the crash log written by CrashHandler, working as a background service. Each start
 * command hands reportError to ThreadExecutor. reportError reads report/err.log in full and stops
 * the service if the file is missing or empty. Otherwise it appends device details and posts the
 * text as the data parameter to the exception-report URL. A successful response deletes the file,
 * and the finish callback stops the service whatever the outcome.
 */
package com.zl.bulogame.game.sdk.util;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zl.bulogame.game.sdk.concurrent.ThreadExecutor;
import com.zl.bulogame.game.sdk.constant.Define;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileReader;

import org.apache.http.Header;
import org.json.JSONObject;

public class ReportService extends Service {

	private String TAG = "ReportService";
	AsyncHttpClient httpClient = new AsyncHttpClient();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// onStartCommand runs on the main thread, so the file reading and device lookups are moved
		// to ThreadExecutor; exceptions are printed only when DEBUG is on.
		ThreadExecutor.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				try {
					reportError();
				} catch (Exception e) {
					CrashHandler.e(e);
				}
			}
		});
		return super.onStartCommand(intent, flags, startId);
	}

	private void reportBehaviour() {
	}

	/**
	 * 上报异常数据
	 */
	private void reportError() throws Exception {

		// These lookups only feed the debug log; the values that are sent are read again below.
		String imei = Tools.getIMEI(getApplicationContext());
		CrashHandler.d(TAG, "IMEI = " + imei);
		String mac = Tools.getLocalMacAddress(getApplicationContext());
		CrashHandler.d(TAG, "MAC = " + mac);
		String manufacturer = Tools.getManufacturer();
		CrashHandler.d(TAG, "厂商 = " + manufacturer);
		String phoneType = Tools.getPhoneType();
		CrashHandler.d(TAG, "型号 = " + phoneType);
		String phoneOSVersion = Tools.getPhoneOSVersion();
		CrashHandler.d(TAG, "系统 = " + phoneOSVersion);
		String deviceID = Tools.getDeviceID(getApplicationContext());
		CrashHandler.d(TAG, "设备ID = " + deviceID);
		String appVersionName = Tools.getAppVersionName(getApplicationContext());
		CrashHandler.d(TAG, "当前程序名 = " + appVersionName);

		FileReader reader = null;
		try {

			String reportDir = Tools.obtainDirPath(getApplicationContext(), "report");
			final File errFile = new File(reportDir + "/err.log");
			if (!errFile.exists()) {
				stopSelf();
				return;
			}
			reader = new FileReader(errFile);
			StringBuilder builder = new StringBuilder();
			char[] buf = new char[1024];
			int count = -1;
			while ((count = reader.read(buf)) != -1) {
				builder.append(buf, 0, count);
			}

			// An empty file means there is nothing to report, so the service stops without making
			// a request.
			if (builder.toString() == null || "".equals(builder.toString())) {
				stopSelf();
				return;
			}

			builder.append("\n" + "IMEI = " + Tools.getIMEI(getApplicationContext()));
			builder.append("\n" + "MAC = " + Tools.getLocalMacAddress(getApplicationContext()));
			builder.append("\n" + "厂商 = " + Tools.getManufacturer());
			builder.append("\n" + "型号 = " + Tools.getPhoneType());
			builder.append("\n" + "系统 = " + Tools.getPhoneOSVersion());
			builder.append("\n" + "设备ID = " + Tools.getDeviceID(getApplicationContext()));
			builder.append("\n" + "当前版本号 = " + Tools.getAppVersionName(getApplicationContext()));
			CrashHandler.d(TAG, "上报异常数据");
			// The whole file goes out in one request; the reader is closed in the finally as soon
			// as the post is queued, since the text is already in builder.
			httpClient.post(Define.URL_EXCEPTION_REPORT, new RequestParams("data", builder.toString()),
					new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
							// Deletes the log once the server has taken it, so the next crash starts
							// a new file; after a failure it is sent again on the next start.
							if (errFile.exists()) {
								errFile.delete();
							}
						}

						@Override
						public void onFinish() {
							// Runs after success or failure, so the service stops once the request
							// ends either way.
							stopSelf();
							reportBehaviour();
							CrashHandler.d(TAG, "上报异常数据完毕,开始行为数据上报");
						};
					});
		} finally {
			if (reader != null) {
				reader.close();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		CrashHandler.d(TAG, "上报服务销毁");
	}
}
