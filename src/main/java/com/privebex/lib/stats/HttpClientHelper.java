/*
 * Runs blocking HTTP GET and POST requests on one shared Apache HttpClient. The client is
 * configured once in the static block: only the http scheme, 15-second connect and read timeouts,
 * and a pool of 100 connections with at most 20 per route. request prefixes baseUrl and sends a
 * POST with a string body or a GET with a raw query. It turns a non-200 status into an
 * IOException, so the failure is counted and reported as IO_ERROR, and it parses a 200 body as
 * JSON. requestAsync runs a RequestTask on a fixed pool of five threads. Outcomes come back in a
 * Response, never as thrown exceptions.
 */
package com.privebex.lib.stats;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import com.privebex.lib.config.LogConfig;
import com.privebex.lib.util.LogUtil;

public final class HttpClientHelper {
	private static HttpClient client;
	/**
	 * Five worker threads shared by requestAsync and requestInBackground; further requests wait in
	 * the pool's queue.
	 */
	private static ExecutorService executor = Executors.newFixedThreadPool(5);
	/**
	 * Prefixed to every url in request (not in doGet); empty by default, so url is used as given.
	 */
	public static String baseUrl = "";
	private static String keyValueSeparator = "=";
	private static String pairSeparator = "&";

	/**
	 * Reset to 0 on any 200 response; request increments it on each IOException, including non-200
	 * statuses.
	 */
	static int failureCount = 0;
	static ReentrantLock lock = new ReentrantLock();
	static {
		HttpParams params = new BasicHttpParams();
		ConnManagerParams.setMaxConnectionsPerRoute(params,
				new ConnPerRouteBean(20));
		ConnManagerParams.setMaxTotalConnections(params, 100);
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		// Only "http" is registered, with 80 as its default port.
		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		// 使用线程安全的连接管理来创建HttpClient
		ClientConnectionManager conMgr = new ThreadSafeClientConnManager(
				params, schemeRegistry);
		client = new DefaultHttpClient(conMgr, params);
		// 15 * 1000 = 15000 ms for connecting; the next setting gives the same limit for waiting
		// on data.
		client.getParams().setParameter(
				CoreConnectionPNames.CONNECTION_TIMEOUT, 15 * 1000);
		client.getParams().setParameter(
				CoreConnectionPNames.SO_TIMEOUT, 15 * 1000);
	}

	private HttpClientHelper() {
	}

	/**
	 * TIMEOUT_ERROR covers only ConnectTimeoutException; a read timeout is a different IOException
	 * and becomes IO_ERROR.
	 */
	public static enum ResultCode {
		OK, TIMEOUT_ERROR, IO_ERROR, OTHER_ERROR
	}

	/**
	 * errCode stays -1, and errMsg and result stay empty, unless request parses them from a JSON
	 * body.
	 */
	public static final class Response {
		public ResultCode resultCode;
		public String result = "";
		public String url;
		public String body;
		public int errCode = -1;
		public String errMsg = "";
	}

	static Listener listener;
	public static interface BoolCallback {
		public void onResult(boolean success);
	}

	/**
	 * Keys are appended as-is and values are URL-encoded as UTF-8. For example, {a=1, b="x y"}
	 * gives url?a=1&b=x+y, with pair order taken from the map's iteration.
	 */
	private static Response doGet(String url, Map<String, Object> requestParams) {
		StringBuilder sb = new StringBuilder();
		sb.append(url);
		if (requestParams != null && requestParams.size() > 0) {
			sb.append("?");
			int i = 0, size = requestParams.size();
			for (String key : requestParams.keySet()) {
				sb.append(key);
				sb.append(keyValueSeparator);
				try {
					sb.append(URLEncoder.encode(
							String.valueOf(requestParams.get(key)), "UTF-8"));
				} catch (UnsupportedEncodingException e) {
				}
				// Puts a separator only between pairs, never after the last.
				if (i < size - 1) {
					sb.append(pairSeparator);
				}
				i++;
			}
		}

		String baseInfo = "";
		LogUtil.debug(tag, "GET URL===> " + sb.toString());
		baseInfo = "GET URL===> " + sb.toString();

		HttpGet get = new HttpGet(sb.toString());
		Response result = new Response();
		try {
			HttpResponse response = client.execute(get);
			int status = response.getStatusLine().getStatusCode();
			result.url = url;
			if (status == HttpStatus.SC_OK) {
				failureCount = 0;
				result.resultCode = ResultCode.OK;
				result.body = EntityUtils.toString(response.getEntity());
				result.resultCode = ResultCode.OK;
				LogUtil.debug(tag, " request success " + result.body);
			} else {
				// request error 未重新发送
				LogUtil.error(tag, "request error !!!" + status);
				// Consuming the entity releases the connection; resultCode and body stay null and
				// failureCount is unchanged here, unlike in request.
				EntityUtils.consume(response.getEntity());
			}
		} catch (IOException e) {
			if (e instanceof ConnectTimeoutException) {
				result.resultCode = ResultCode.TIMEOUT_ERROR;
			} else {
				result.resultCode = ResultCode.IO_ERROR;
			}

			if (LogConfig.DEBUG) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			result.resultCode = ResultCode.OTHER_ERROR;

			if (LogConfig.DEBUG) {
				e.printStackTrace();
			}
		}

		return result;
	}
	private static String tag = "HttpClientHelper";
	/**
	 * The method is compared in upper case, so "post" also posts; any other method becomes a GET.
	 */
	public static Response request(String url, boolean is_secure,
			String method, String requestParams) {
		HttpRequestBase requestBase;
		if ("POST".equals(method.toUpperCase())) {
			LogUtil.debug(tag,"POST URL===> " + baseUrl + url);
			requestBase = new HttpPost(baseUrl + url);
			// A null requestParams gives a POST with no body.
			if(requestParams != null){

				StringEntity se;
				try {
					se = new StringEntity(requestParams);
					((HttpPost) requestBase).setEntity(se);
				} catch (UnsupportedEncodingException e) {  
				}
			}

		} else {
			StringBuilder sb = new StringBuilder();
			sb.append(baseUrl).append(url);
			// The query is appended unencoded, so the caller supplies it ready to send.
			if (requestParams != null) {
				sb.append("?");
				sb.append(requestParams);
			}

			LogUtil.debug(tag, "GET URL===> " + sb.toString());
			requestBase = new HttpGet(sb.toString());
		}

		Response result = new Response();

		try {
			HttpResponse response = client.execute(requestBase);
			int status = response.getStatusLine().getStatusCode();

			result.url = url;
			if (status == HttpStatus.SC_OK) {
				failureCount = 0;
				result.resultCode = ResultCode.OK;
				result.body = EntityUtils.toString(response.getEntity());
				// 二次解析 json data 数据
				result.resultCode = ResultCode.OK;
				// Fields are read in order, and a missing key throws: a body with err_code but no
				// err_msg sets errCode and leaves errMsg and result empty.
				try {
					JSONObject json = new JSONObject(result.body);
					result.errCode = json.getInt("err_code");
					result.errMsg = json.getString("err_msg");
					result.result = json.getString("result");
				} catch (Exception e) {
					// do nothing
				}

				LogUtil.debug(tag, " request success " + result.body);
			} else {
				// request error 未重新发送
				LogUtil.error(tag, "request error !!!" + status);
				EntityUtils.consume(response.getEntity());
				// Routes a non-200 status into the IOException branch; for example, status 500
				// gives IO_ERROR and adds 1 to failureCount.
				throw new IOException(String.valueOf(status));
			}
		} catch (IOException e) {
			failureCount++;

			if (e instanceof ConnectTimeoutException) {
				result.resultCode = ResultCode.TIMEOUT_ERROR;
			} else {
				result.resultCode = ResultCode.IO_ERROR;
			}

			if (LogConfig.DEBUG) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			result.resultCode = ResultCode.OTHER_ERROR;

			if (LogConfig.DEBUG) {
				e.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * Returns the pool's Future; EventStore ignores it and relies on the callback.
	 */
	public static Future requestAsync(String url, String method, String content,
			BoolCallback callback) {
		return executor.submit(new RequestTask(url, method, content, callback));
	}

	/**
     * HttpClient Listener
     *
     */
	public static interface Listener {

		public void onFinished();
	}

	/**
	 * Stored in a static field, so one listener is shared by all callers.
	 */
	private static void setListener(Listener listener) {
		HttpClientHelper.listener = listener;
	}

	/**
	 * Fire-and-forget: the task gets no callback.
	 */
	private static void requestInBackground(final String uri, final String method,
			final String requestParam) {
		executor.submit(new RequestTask(uri, method, requestParam, null));
	}

	/**
	 * Runs on the caller's thread; the Response is discarded and any exception is only printed in
	 * debug builds.
	 */
	private static void requestQuietly(String uri, String method,
			String requestParam) {
		try {
			Response response = HttpClientHelper.request(uri, false,
					method, requestParam);
		} catch (Exception e) {
			if (LogConfig.DEBUG) {
				e.printStackTrace();
			}
		}
	}

}
