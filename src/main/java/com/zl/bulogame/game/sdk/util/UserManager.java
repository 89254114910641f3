/*
 * Process-wide holder of the SDK's current user: init must run once with a Context before
 * getInstance returns anything but null. The user is resolved from the in-memory field, then from
 * a FinalDb row keyed by the uid in PreferenceModel, then from the installation file parsed as
 * "uid_nickname_token". register posts device identifiers and a nickname, and its response handler
 * takes the access token from the Set-Cookie header, replaces all stored Userinfo rows, rewrites
 * the file and reports a code to the ReqListener. getCookie wraps a stored cookie value or that
 * token as an accessToken cookie for Define.URL_HOST's host.
 */
package com.zl.bulogame.game.sdk.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.zl.bulogame.game.sdk.constant.Define;
import com.zl.bulogame.game.sdk.po.Userinfo;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import net.zl.tsz.afinal.FinalDb;

import org.apache.http.Header;
import org.apache.http.client.CookieStore;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONObject;

public class UserManager {

	private static final String TAG = "UserManager";
	private static UserManager mInstance = null;
	private AsyncHttpClient mClient;
	/**
	 * Guards only the construction inside init.
	 */
	private static Lock mLock = new ReentrantLock();
	private Userinfo mUserinfo;
	private CookieStore mCookie;
	private Context mContext;

	/**
	 * Counts as registered when a user is cached or stored, or when a token can be recovered from
	 * the file; getToken may itself load and store that user.
	 */
	public boolean isRegister() {
		boolean isReg = true;
		if (getUserinfo() == null) {
			if (TextUtils.isEmpty(getToken())) {
				isReg = false;
			} 
		}
		return isReg;
	}

	/**
	 * The first call's Context is kept and later calls change nothing.
	 */
	public static void init(Context context) {
		if (mInstance == null) {
			mLock.lock();
			try {
				if (mInstance == null) {
					mInstance = new UserManager(context);
				}
			} finally {
				mLock.unlock();
			}
		}
	}

	public static UserManager getInstance() {
		return mInstance;
	}

	private UserManager(Context context) {
		mContext = context;
		mClient = new AsyncHttpClient();
	}

	/**
	 * Once set, the user is cached for the object's lifetime; with no stored uid the lookup runs
	 * "uid=0", and null comes back when no row matches.
	 */
	public Userinfo getUserinfo() {

		if (mUserinfo != null) {
			return mUserinfo;
		} else {
			FinalDb db = FinalDb.create(mContext);
			mUserinfo = null;
			
			mUserinfo = db
					.getUnique(Userinfo.class,
							"uid=" + PreferenceModel.getInt(Define.UID, 0));
			return mUserinfo;
		}
	}

	/**
	 * With no network, ERROR_CONNECT is reported synchronously and nothing is sent; otherwise the
	 * result arrives through AnonyRegResponseHandler.
	 */
	public void register(String nickName,String marketId, ReqListener reg) {
		if (!Tools.hasInternetConnection(mContext)) {
			// 无网络连接
			reg.onComplete(Define.ERROR_CONNECT);
			return;
		}	
		RequestParams params = new RequestParams();
		String mac = Tools.getLocalMacAddress(mContext);
		String imei = Tools.getIMEI(mContext);
		
		CrashHandler.d(TAG, "IMEI : " + imei);
		
		params.put("mac", mac);
		params.put("imei", imei);
		params.put("nickname", nickName);
		params.put("marketid",marketId);
		
		mClient.post(Define.URL_REGISTER, params,
				new AnonyRegResponseHandler(reg));
		CrashHandler.d(TAG, "注册用户" + nickName);
	}

	/**
	 * 封装session
	 * @return
	 */
	public CookieStore getCookie() {
		CookieStore cookie = null;
		// A stored "key.cookie.value" wins over the token, and a token equal to the text "null" is
		// rejected; with neither, null is returned and mCookie keeps its old value.
		if (!TextUtils.isEmpty(PreferenceModel.getString("key.cookie.value",
				""))) {
			cookie = new BasicCookieStore();
			BasicClientCookie tokenCookie = new BasicClientCookie("accessToken",
					PreferenceModel.getString("key.cookie.value", ""));
			CrashHandler.d(TAG, "从PreferenceModel中的cookievalue");
			tokenCookie.setVersion(0);
			// Scoping the cookie to the host of URL_HOST means it is sent only to that server.
			tokenCookie.setDomain(Uri.parse(Define.URL_HOST).getHost());
			tokenCookie.setPath("/");
			CrashHandler.d(TAG, "cokie added");
			cookie.addCookie(tokenCookie);
			this.mCookie = cookie;
		} else if (!TextUtils.isEmpty(getToken())
				&& !(getToken().equals("null"))) {
			getToken();
			cookie = new BasicCookieStore();
			BasicClientCookie tokenCookie = new BasicClientCookie("accessToken",
					getToken());
			CrashHandler.d(TAG, "从getToken()中的cookievalue");
			tokenCookie.setVersion(0);
			tokenCookie.setDomain(Uri.parse(Define.URL_HOST).getHost());
			tokenCookie.setPath("/");
			CrashHandler.d(TAG, "cokie added");
			cookie.addCookie(tokenCookie);
			this.mCookie = cookie;
		}
		return cookie;
	}

	public String getToken() {
		String token = "";

		Userinfo user = getUserinfo();
		if (user != null) {
			token = user.getToken();
		} else {
			// Fallback: the file's user is parsed, saved to the database and cached, so later
			// calls skip the file.
			String cookieValue = Tools.readCookieValue(mContext);
			if (!TextUtils.isEmpty(cookieValue)) {
				user = parseCookieValue(cookieValue);

				FinalDb db = FinalDb.create(mContext);
				db.saveBindId(user);

				mUserinfo = user;
				token = user.getToken();
			}
		}

		return token;
	}

	public Userinfo parseCookieValue(String cookieValue) {

		Userinfo user = null;

		if (!TextUtils.isEmpty(cookieValue)) {
			// uid is the first field, token the last, and nickname everything between the first
			// and last underscore, so "42_a_b_tok" gives uid 42, nickname "a_b" and token "tok"; a
			// non-numeric first field throws NumberFormatException.
			String[] cookiedatas = TextUtils.split(cookieValue, "_");

			user = new Userinfo();
			user.setUid(Integer.parseInt(cookiedatas[0]));
			user.setNickname(cookieValue.substring(cookiedatas[0].length() + 1,
					cookieValue.lastIndexOf("_")));
			user.setToken(cookiedatas[cookiedatas.length - 1]);
		}

		return user;
	}
	
	/**
	 * Only the first Set-Cookie header is read; from "accessToken=abc; Path=/" it takes "abc", and
	 * it returns null when no such cookie exists.
	 */
	public String getTokenByHeader(Header[] headers) {

		String token = null;

		for (Header header : headers) {

			if (header.getName().equalsIgnoreCase("Set-Cookie")) {
				String[] cookies = TextUtils.split(header.getValue(), ";");
				for (String ck : cookies) {
					if (ck.trim().startsWith("accessToken")) {
						token = ck.substring(ck.indexOf("=") + 1);
						break;
					}
				}
				// 只检查第一个Set-Cookie头
				break;
			}
		}

		return token;
	}
	
	/**
	 * 写登录用户信息到本地
	 */
	public void writeUserinfoToFile(Userinfo user){
		// This layout must match what parseCookieValue splits.
		String uinfo = user.getUid() + "_" + user.getNickname() + "_" + user.getToken();
		Tools.writeInstallationFile(mContext,uinfo);
	}

	class AnonyRegResponseHandler extends JsonHttpResponseHandler {
		private ReqListener mRegListener;

		public AnonyRegResponseHandler(ReqListener regListener) {
			mRegListener = regListener;
		}

		@Override
		public void onStart() {
			this.mRegListener.onStart();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			try {
				// ret 0 is success; any other ret is passed on unchanged, and any JSON error
				// becomes -1.
				int ret = response.getInt("ret");
				if (ret == 0) {
					JSONObject obj = response.getJSONObject("result");
					int uid = obj.getInt("uid");
					String nickname = obj.getString("nickname");
					String accessToken = getTokenByHeader(headers);
					
					// 登录成功, 保存用户信息
					mUserinfo = new Userinfo();
					mUserinfo.setUid(uid);
					mUserinfo.setNickname(nickname);
					mUserinfo.setToken(accessToken);
					
					FinalDb db = FinalDb.create(mContext);
					// 清除本地缓存的
					db.deleteAll(Userinfo.class);
					// 将本次登录的添加到数据库和写入文件
					db.saveBindId(mUserinfo);
					writeUserinfoToFile(mUserinfo);

					this.mRegListener.onComplete(0);
				} else {
					this.mRegListener.onComplete(ret);
				}
			} catch (Exception e) {
				this.mRegListener.onComplete(-1);
			}
		}

		@Override
		public void onFailure(Throwable e, String responseString) {
			CrashHandler.e(e);
			// Every transport failure is reported as ERROR_TIMEOUT.
			this.mRegListener.onComplete(Define.ERROR_TIMEOUT);
		}
	}

	/**
	 * onStart fires when the request begins; onComplete gets 0, the server's ret, -1 or a Define
	 * error code.
	 */
	public interface ReqListener {
		public void onStart();

		public void onComplete(int code);
	}

	public interface AuthListener {
		public void verify(int code);
	}
}
