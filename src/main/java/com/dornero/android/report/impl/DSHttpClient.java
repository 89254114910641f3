/*
 * Static wrapper around one shared AsyncHttpClient, created in the static block with a timeout of
 * 5 * 1000. Every get and post overload returns without any callback when the url is empty.
 * Otherwise it wraps the DSResponseHandler in an adapter that turns the byte body into a UTF-8
 * string. addHead, removeHead and shutdown act on that shared client, so they reach every caller
 * of this class.
 */
package com.dornero.android.report.impl;

import android.text.TextUtils;

import com.dornero.android.report.internal.AsyncHttpClient;
import com.dornero.android.report.internal.AsyncHttpResponseHandler;
import com.dornero.android.report.internal.DSRequestParams;
import com.dornero.android.report.internal.DSResponseHandler;
import com.dornero.android.report.utils.ReportLogUtils;

import java.util.Arrays;
import java.util.Map;

import org.apache.http.Header;

public class DSHttpClient {
	/**
	 * One adapter is made per request, so the flag only stops a second callback for that same
	 * request.
	 */
	private static class AsyncResponseHandlerAdapter extends
			AsyncHttpResponseHandler {
		private boolean mIsCallbacked;

		private DSResponseHandler mResponseHandler;

		public AsyncResponseHandlerAdapter(DSResponseHandler responseHandler) {
			mIsCallbacked = false;
			mResponseHandler = responseHandler;
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			// The first of onSuccess or onFailure wins; any later call is dropped.
			if (!mIsCallbacked) {
				mIsCallbacked = true;
				try {
					// A null body makes new String throw, and the handler then gets null content.
					String content = new String(responseBody, "UTF-8");
					mResponseHandler.onFailure(statusCode, content);
				} catch (Exception e) {
					mResponseHandler.onFailure(statusCode, null);
				}
			}
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			if (!mIsCallbacked) {
				mIsCallbacked = true;
				try {
					String content = new String(responseBody, "UTF-8");
					mResponseHandler.onSuccess(statusCode, content);
				} catch (Exception e) {
					// An exception from decoding, or one thrown out of the handler's own
					// onSuccess, is turned into onFailure with null content.
					mResponseHandler.onFailure(statusCode, null);
				}
			}
		}
	}

	private static AsyncHttpClient mHttpClient;
	static {
		mHttpClient = new AsyncHttpClient();
		mHttpClient.setTimeout(5 * 1000);
	}

	public static void addHead(String name, String value) {
		// A null name or value is ignored silently.
		if (name == null || value == null) {
			return;
		}
		mHttpClient.addHeader(name, value);
	}

	public static void get(String url, DSRequestParams params,
			DSResponseHandler responseHandler) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		// Only this overload logs the request URL.
		printRequestURL(url, params);
		mHttpClient.get(url, params, new AsyncResponseHandlerAdapter(
				responseHandler));
	}

	public static void get(String url, DSResponseHandler responseHandler) {
		get(url, "", responseHandler);
	}

	public static void get(String url, String params,
			DSResponseHandler responseHandler) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		mHttpClient.get(url, params, new AsyncResponseHandlerAdapter(
				responseHandler));
	}
	
	public static void get(Map<String, String> headParam, String url,String params,DSResponseHandler responseHandler) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		// A null or empty map falls back to the headerless call, so getRequestHead never returns
		// its null here.
		if (headParam != null && !headParam.isEmpty()) {
			mHttpClient.get(url, getRequestHead(headParam), params,
					new AsyncResponseHandlerAdapter(
							responseHandler));
		} else {
			mHttpClient.get(url, params, new AsyncResponseHandlerAdapter(
					responseHandler));
		}
	}

	/**
	 * Skips entries with an empty key or value, in the map's iteration order; e.g. {A=1, B=""}
	 * allocates 2 slots, fills 1 and returns an array of length 1. An empty map gives null.
	 */
	private static Header[] getRequestHead(Map<String, String> headParam) {
		if (!headParam.isEmpty()) {
			SimpleHeader[] head = new SimpleHeader[headParam.size()];
			int index = 0;
			for (String key : headParam.keySet()) {
				String value = headParam.get(key);
				if(TextUtils.isEmpty(key) || TextUtils.isEmpty(value)){
					continue;
				}
				head[index] = new SimpleHeader();
				head[index].setName(key);
				head[index].setValue(value);
				index++;
			}
			// only the headers filled in, with no null entries for those skipped
			return Arrays.copyOf(head, index);
		}
		return null;
	}

	public static void post(String url, DSResponseHandler responseHandler) {
		post(url, "", responseHandler);
	}

	public static void post(String url, String params,
			DSResponseHandler responseHandler) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		mHttpClient.post(url, params, new AsyncResponseHandlerAdapter(
				responseHandler));
	}

	public static void post(String url, String params, Header[] headerParams,
			DSResponseHandler responseHandler) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		mHttpClient.post(null, url, headerParams, params, null,
				new AsyncResponseHandlerAdapter(responseHandler));
	}
	
	public static void post(Map<String, String> headParam, String url,String params,
			DSResponseHandler responseHandler) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		if (headParam != null && !headParam.isEmpty()) {
			mHttpClient.post(null, url, getRequestHead(headParam), params,
					null, new AsyncResponseHandlerAdapter(
							responseHandler));
		} else {
			mHttpClient.post(url, params, new AsyncResponseHandlerAdapter(
					responseHandler));
		}
	}

	private static void printRequestURL(String url, DSRequestParams params) {
		// A null params logs the bare url; otherwise url, "?" and params.toString() are joined, so
		// "u" with params printing "a=1" logs "u?a=1".
		url = (params == null) ? url : (url + "?" + params.toString());
		ReportLogUtils.i("yale", "request_url: " + url);
	}

	public static void removeHead() {
		mHttpClient.removeAllHeaders();
	}

	public static void shutdown() {
		mHttpClient.cancelAllRequests(true);
	}
}
