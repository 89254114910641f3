/*
 * Sends one blocking HTTP request through HttpURLConnection and reports OK or ERROR, with the
 * answer's body read as UTF-8 text. Both public methods run the same private request and differ
 * only in the map type they accept. A non-null map is written as a JSON object body. Each call
 * opens and disconnects its own connection, so calls share no state.
 */
package com.calbedex.v2.utils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Blocking HTTP calls to the tracker's server; callers run them off the main thread. A map is sent
 * as a JSON object in the request body.
 */
public class HttpClientRequest {

	private static final String TAG = "HttpClientRequest";
	/**
	 * In milliseconds, applied separately to connecting and to each read.
	 */
	private static final int TIMEOUT = 10000;

	public enum ResponseWrapper {
		OK, ERROR
	}

	public static class ResponseResultObject {
		/**
		 * Starts as ERROR, so any path that does not get a 200 answer leaves it that way.
		 */
		public ResponseWrapper responseState = ResponseWrapper.ERROR;
		/**
		 * 返回内容
		 */
		public String jsonStr;
	}

	/**
	 * 请求服务器地址
	 */
	public static ResponseResultObject requestCDNData(String url, String method, Map<String, Object> params) {
		return request(url, method, params);
	}

	/**
	 * 上报事件
	 */
	public static ResponseResultObject requestData(String url, String method, LinkedHashMap<String, Object> params) {
		return request(url, method, params);
	}

	/**
	 * The state is OK only for an HTTP 200 answer; any failure is logged and answers ERROR.
	 */
	private static ResponseResultObject request(String url, String method, Map<String, Object> params) {
		ResponseResultObject res = new ResponseResultObject();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod(method);
			// A null map sends no body, so only the method and the URL go out.
			if (params != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				OutputStream out = conn.getOutputStream();
				out.write(new JSONObject(params).toString().getBytes("UTF-8"));
				out.close();
			}
			int code = conn.getResponseCode();
			// Codes of 400 and above are read from the error stream, which may be null; a null
			// stream leaves the body empty.
			InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) != -1) {
					body.write(buffer, 0, n);
				}
				in.close();
			}
			res.jsonStr = body.toString("UTF-8");
			// Only 200 counts: a 204 or any other 2xx still answers ERROR, though its body is kept
			// in jsonStr.
			if (code == HttpURLConnection.HTTP_OK) {
				res.responseState = ResponseWrapper.OK;
			} else {
				LogUtil.e(TAG, method + " " + url + " answered " + code);
			}
		} catch (Exception e) {
			// If the failure comes before the body is read, jsonStr stays null.
			LogUtil.e(TAG, method + " " + url + " failed", e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return res;
	}
}
