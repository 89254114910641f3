/*
 * Static helpers between the plugin and the Matrix SDK; the class has no fields, so calls share no
 * state. The parse methods turn token and user JSON into QihooTokenInfo and QihooUserInfo. Most
 * other methods fill an Intent with the app key, the access token and request extras, then pass it
 * to Matrix.execute or Matrix.invokeActivity with a callback that returns the raw result string to
 * the caller's TokenCallback. requestAsync instead runs an HttpRequest on the shared TaskExecutor.
 */
package com.dornero.android.qihoo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.s1.lib.internal.ServerCallback;
import com.privebex.lib.internal.TaskExecutor;
import com.privebex.lib.util.LogUtil;
import com.s1.lib.utils.NetworkUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class TokenParser {
	interface Callback {
		void onComplete();
	}

	/**
	 * Never returns null. Empty input, unparsable JSON, a nonzero errno or a missing "data" all give
	 * an info object with its fields left unset. Only errno 0 reads the token fields from "data".
	 */
	static QihooPlugin.QihooTokenInfo parseTokenInfo(String json) {
		QihooPlugin.QihooTokenInfo info = new QihooPlugin.QihooTokenInfo();
		if (!TextUtils.isEmpty(json)) {
			try {
				JSONObject jo = new JSONObject(json);
				// optInt gives 0 when errno is missing or not numeric, so such JSON counts as
				// success; e.g. {"data":{"scope":"x"}} gives scope "x" and an empty accessToken
				// and expiresIn, as optString returns "" for absent keys.
				int errno = jo.optInt("errno");
				if (errno == 0) {
					JSONObject joData = jo.getJSONObject("data");
					info.accessToken = joData.optString("access_token");
					info.expiresIn = joData.optString("expires_in");
					info.scope = joData.optString("scope");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return info;
	}

	/**
	 * Fills the given info, or a new one when it is null, from the nested "360_user_info" object.
	 * A missing key throws JSONException to the caller, and because all three reads come before
	 * the first setter, a passed-in info is then left unchanged. The one name becomes the real
	 * name, the user name and displayName.
	 */
	static QihooUserInfo parseUserInfo(JSONObject data, QihooUserInfo info)
			throws JSONException {
		if (info == null) {
			info = new QihooUserInfo();
		}
		JSONObject jo360 = data.getJSONObject("360_user_info");
		String id = jo360.getString("id");
		String nickname = jo360.getString("name");
		String avatar = jo360.getString("avatar");
		info.setAvatarUrl(avatar);
		info.setRealName(nickname);
		info.setUserName(nickname);
		info.displayName = nickname;
		info.setId(id);

		return info;
	}

	/**
	 * Returns null for empty or unparsable input, or when id, name or avatar is missing. The id
	 * gets a "qid" prefix, e.g. 123 becomes "qid123". A non-empty "nick" overrides name as the
	 * user name and also sets the real name, which otherwise stays unset.
	 */
	@Deprecated
	static QihooUserInfo parseLegacyUserInfo(String json) {
		QihooUserInfo userInfo = null;
		if (!TextUtils.isEmpty(json)) {
			try {
				JSONObject jsonObject = new JSONObject(json);
				String id = jsonObject.getString("id");
				String name = jsonObject.getString("name");
				String avatar = jsonObject.getString("avatar");
				userInfo = new QihooUserInfo();
				userInfo.setId("qid" + id);
				userInfo.setUserName(name);
				userInfo.setAvatarUrl(avatar);
				if (jsonObject.has("sex")) {
					String sex = jsonObject.getString("sex");
					userInfo.setRegion(sex);
				}
				if (jsonObject.has("area")) {
					String area = jsonObject.getString("area");
					userInfo.setEmail(area);
				}
				String nick = "";
				if (jsonObject.has("nick")) {
					nick = jsonObject.getString("nick");
				}
				if (TextUtils.isEmpty(nick)) {
					LogUtil.debug("QihooPlugin", "nick is null !!!!!!");
				} else {
					userInfo.setUserName(nick);
					userInfo.setRealName(nick);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return userInfo;
	}

	/**
	 * Returns at once; the request runs on the shared TaskExecutor executor.
	 */
	static void requestAsync(String url, String method, HashMap<String, ?> params, ServerCallback callback) {
		// HttpRequest takes the method before the url, the reverse of this method's parameter
		// order.
		TaskExecutor.getExecutor().execute(new HttpRequest(method, url, params, callback));
	}

	static void launchWithToken(Activity activity, String token, QihooPlugin.TokenCallback listener) {
		Intent intent = new Intent();
		intent.putExtra("app_key", Matrix.getAppKey(activity));
		intent.putExtra("access_token", token);
		intent.putExtra("screen_orientation", NetworkUtils.getScreenOrientation(activity));
		ResultDispatcher payDispatcher = new ResultDispatcher(listener);
		Matrix.execute(activity, intent, payDispatcher);
	}

	/**
	 * 没带with字段的微博
	 * @param activity
	 * @param token
	 * @param content
	 * @param listener
	 */
	static void shareWeibo(Activity activity, String token, String content, QihooPlugin.TokenCallback listener){
		 Intent intent = new Intent();
		 intent.putExtra("function_code", 519);

		 intent.putExtra("app_key", Matrix.getAppKey(activity));
		 intent.putExtra("access_token", token);
		 intent.putExtra("weibo_content", content);

		 ResultDispatcher payDispatcher = new ResultDispatcher(listener);
		 Matrix.execute(activity, intent, payDispatcher);
	}

	/**
	 * For callers that build the whole Intent themselves; only the ResultDispatcher wrapping is
	 * added here.
	 */
	static void execute(Context activity, Intent intent,
						 QihooPlugin.TokenCallback listener) {
		ResultDispatcher payDispatcher = new ResultDispatcher(listener);
		Matrix.execute(activity, intent, payDispatcher);
	}

	/**
	 * 获取好友列表
	 * @param activity
	 * @param token
	 * @param start
	 * @param count
	 */
	static void requestFriendList(Context activity,String token, int start, String count,
								  QihooPlugin.TokenCallback listener){
		Intent intent = new Intent();
		intent.putExtra("function_code", 522);
		intent.putExtra("app_key", Matrix.getAppKey(activity));
		// start goes out as a decimal string, e.g. 20 becomes "20", matching count, which already
		// arrives as a String.
		intent.putExtra("start", String.valueOf(start));
		intent.putExtra("count", count);
		intent.putExtra("access_token", token);

		ResultDispatcher payDispatcher = new ResultDispatcher(listener);
		Matrix.execute(activity, intent, payDispatcher);
	}

	/**
	 * 唤起指定容器
	 * @param activity
	 * @param token
	 * @param listener
	 */
	static void openContainer(Context activity, String token, QihooPlugin.TokenCallback listener) {
		// Explicit intent to ContainerActivity, started through Matrix.invokeActivity rather than
		// Matrix.execute. The Context must be an Activity, since the orientation lookup casts it;
		// any other Context throws ClassCastException.
		Intent intent = new Intent(activity, ContainerActivity.class);
		intent.putExtra("function_code", 526);
		intent.putExtra("app_key", Matrix.getAppKey(activity));
		intent.putExtra("access_token", token);
		intent.putExtra("screen_orientation", NetworkUtils.getScreenOrientation((Activity) activity));
		intent.putExtra("insdk_version", Matrix.getVersion(activity));
		IDispatcherCallback payDispatcher = new InvokeCallbackAdapter(listener);
		Matrix.invokeActivity(activity, intent, payDispatcher);
	}
	
	static void submitScore(Context activity, String topnid, String token, String score, QihooPlugin.TokenCallback listener) {
		Intent intent = new Intent();
		// score is already a String, so this call resolves to String.valueOf(Object): a null score
		// becomes the text "null", while a null token becomes "" just below.
		String strScore = String.valueOf(score);
		String strAccessToken = token;
		if (strAccessToken == null) {
			strAccessToken = "";
		}
		intent.putExtra("function_code", 516);
		intent.putExtra("app_key", Matrix.getAppKey(activity));
		intent.putExtra("score", strScore);
		intent.putExtra("topnid", topnid);
		intent.putExtra("access_token", strAccessToken);
		ResultDispatcher payDispatcher = new ResultDispatcher(null);
		Matrix.execute(activity, intent, payDispatcher);
	}

	static void sendMessage(Context activity, String qihooToken, String content,
							String qid, String type, QihooPlugin.TokenCallback listener) {
		LogUtil.info("QihooPlugin", "content:"
				+ content + "  qid:" + qid + "  type:" + type);
		Intent intent = new Intent();

		// The same cast applies here: a Context that is not an Activity throws ClassCastException.
		intent.putExtra("screen_orientation", NetworkUtils.getScreenOrientation((Activity) activity));
		intent.putExtra("app_key", Matrix.getAppKey(activity));
		intent.putExtra("access_token", qihooToken);
		intent.putExtra("qid", qid);
		intent.putExtra("type", type);

		ResultDispatcher payDispatcher = new ResultDispatcher(listener);
		Matrix.execute(activity, intent, payDispatcher);
	}
	
	protected static void openContainerWithFlag(Context context, boolean isFull,
			QihooPlugin.TokenCallback cb) {
		
		Bundle bundle = new Bundle();
		// Here screen_orientation is a boolean taken from isFull and is set through a Bundle.
		bundle.putBoolean("screen_orientation", isFull);
		bundle.putInt("function_code", 2050);

		Intent in = new Intent(context, ContainerActivity.class);
		in.putExtras(bundle);
		// ExitDispatcher keeps the context so it can call Matrix.destroy when the result's "which"
		// equals 2.
		IDispatcherCallback payDispatcher = new ExitDispatcher(cb, context);
		Matrix.invokeActivity(context, in, payDispatcher);
	}
}
