package com.zl.bulogame.game.sdk.util;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * loopj's JsonHttpResponseHandler, parsing the reply on the thread that delivers it. The SDK's
 * handlers read ret in onSuccess and report it in onFinish, so onSuccess must come first; loopj
 * 1.4.4 parses on a new thread and posts the result, so onFinish could run before it, and on a
 * thread without a Looper (ReportService's pool) the post fails.
 */
public class JsonHttpResponseHandler extends
		com.loopj.android.http.JsonHttpResponseHandler {

	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseBody) {
		try {
			Object response = parseResponse(responseBody);
			if (response instanceof JSONObject) {
				onSuccess(statusCode, headers, (JSONObject) response);
			} else if (response instanceof JSONArray) {
				onSuccess(statusCode, headers, (JSONArray) response);
			} else {
				onFailure(new JSONException("Unexpected type " + response),
						(JSONObject) null);
			}
		} catch (JSONException e) {
			onFailure(e, (JSONObject) null);
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseBody,
			Throwable e) {
		if (responseBody == null) {
			onFailure(statusCode, headers, e, (JSONObject) null);
			return;
		}
		try {
			Object response = parseResponse(responseBody);
			if (response instanceof JSONObject) {
				onFailure(statusCode, headers, e, (JSONObject) response);
			} else if (response instanceof JSONArray) {
				onFailure(statusCode, headers, e, (JSONArray) response);
			} else if (response instanceof String) {
				onFailure(statusCode, headers, e, (String) response);
			} else {
				onFailure(new JSONException("Unexpected type " + response),
						(JSONObject) null);
			}
		} catch (JSONException ex) {
			onFailure(statusCode, headers, ex, (JSONObject) null);
		}
	}
}
