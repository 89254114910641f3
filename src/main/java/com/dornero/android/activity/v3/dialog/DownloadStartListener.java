/*
 * Download handler for the FlowOrderDialog's web view that hands .apk links to another app through
 * an ACTION_VIEW intent, but only while external storage is mounted and the network type is wifi;
 * every other download is ignored.
 */
package com.dornero.android.activity.v3.dialog;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.webkit.DownloadListener;

import com.s1.lib.utils.NetworkUtils;

final class DownloadStartListener implements DownloadListener {
	final FlowOrderDialog dialog;
	DownloadStartListener(FlowOrderDialog dialog){
		this.dialog=dialog;
	}
	@Override
	public void onDownloadStart(String url, String userAgent,String contentDisposition, String mimetype,
			long contentLength) {
		// The suffix check is case-insensitive: a URL ending in .APK qualifies.
		if (url.toLowerCase().endsWith(".apk")
				&& Environment.MEDIA_MOUNTED.equals(Environment
						.getExternalStorageState())) {
			String network = NetworkUtils.getNetworkType(dialog.context);
			if (network != null && network.toLowerCase().equals("wifi")) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				try {
					dialog.context.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

}
