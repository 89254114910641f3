/*
 * Holds app-wide session state in one eagerly created instance: the context set by init, a cached
 * user record and an HTTP cookie store. The user is loaded from the FinalDb database by the uid
 * kept in PreferenceModel, so Global.init and PreferenceModel.init must both run before it is
 * read. The login cookie lives in preferences as the raw accessToken value. saveCookie extracts it
 * from response headers, and getCookie turns the stored value into a cookie store on demand.
 */
package com.zl.bulogame.game.sdk.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.zl.bulogame.game.sdk.constant.Define;
import com.zl.bulogame.game.sdk.po.Userinfo;

import net.zl.tsz.afinal.FinalDb;

import org.apache.http.Header;
import org.apache.http.client.CookieStore;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;

public class Global {

	public Context mContext;
	/** cookie */
	public CookieStore cookiestore;

	private static Global instance = new Global();
	private static String TAG = "Login2";

	public static Global get() {
		return instance;
	}

	private Global() {

	}

	public static void init(Context context) {
		instance.mContext = context;
	}

	private Userinfo cuserinfo;

	public void setUserinfo(Userinfo uinfo) {
		this.cuserinfo = uinfo;
	}

	public Userinfo getUserinfo() {
		return getUserinfo(false);
	}

	public Userinfo getUserinfo(boolean needupdate) {
		// Reloads when nothing is cached or the caller forces it; with no uid stored the query
		// becomes uid=0.
		if (this.cuserinfo == null || needupdate) {
			FinalDb finalDb = FinalDb.create(mContext);
			this.cuserinfo = null;
			this.cuserinfo = finalDb.getUnique(Userinfo.class, "uid="
					+ PreferenceModel.getInt(Define.UID, 0));
		}
		return this.cuserinfo;
	}

	/**
	 * Reads only the cache, so this returns 0 until getUserinfo has loaded a user or setUserinfo
	 * has set one.
	 */
	public int getUid() {
		return this.cuserinfo == null ? 0 : this.cuserinfo.getUid();
	}

	public boolean isImproveProfile() {
		// True only once a cached user has a non-empty nickname.
		return this.cuserinfo != null
				&& !TextUtils.isEmpty(this.cuserinfo.getNickname());
	}

	public void updateUserInfo(Userinfo userinfo) {

		if (userinfo != null) {
			FinalDb.create(mContext).update(userinfo);
		}
	}

	public void resetCookie(String value) {
		cookiestore = null;
		PreferenceModel.putString(PreferenceModel.KEY_COOKIE_VALUE, value);
		// Dropping the cached store first makes getCookie rebuild it from the new value; an empty
		// value leaves the store null.
		getCookie();
	}

	/**
	 * Built lazily from the stored value, and null while none is stored. The whole value becomes
	 * the accessToken cookie for the current host, path "/".
	 */
	public CookieStore getCookie() {
		if (this.cookiestore != null) {
			return this.cookiestore;
		}

		String value = PreferenceModel.getString(PreferenceModel.KEY_COOKIE_VALUE, "");
		if (!TextUtils.isEmpty(value)) {
			cookiestore = new BasicCookieStore();
			BasicClientCookie cookie = new BasicClientCookie("accessToken", value);
			cookie.setVersion(0);
			cookie.setDomain(Uri.parse(Define.URL_HOST).getHost());
			cookie.setPath("/");
			this.cookiestore.addCookie(cookie);
		}
		return this.cookiestore;
	}

	public void saveCookie(Header[] headers) {
		// Clears the cached store without rebuilding it; the next getCookie rebuilds it from
		// preferences, which still hold the old value if no token is found here.
		cookiestore = null;
		for (Header header : headers) {
			String headerName = header.getName();
			if (!headerName.equalsIgnoreCase("Set-Cookie"))
				continue;
			// Only the first Set-Cookie header is examined; for "accessToken=abc; Path=/" the
			// first part yields the stored value "abc", everything after its first "=".
			String[] values = TextUtils.split(header.getValue(), ";");
			for (String str : values) {
				String s = str.trim();
				if (s.startsWith("accessToken")) {
					String cookieValue = str.substring(str.indexOf("=") + 1);
					PreferenceModel.putString(PreferenceModel.KEY_COOKIE_VALUE,cookieValue);
					CrashHandler.d(TAG, "保存到sp中的cookie");
					return;
				}
			}
			return;
		}
	}

	/**
	 * 获取token
	 */
	public String getTokenByHeader(Header[] headers) {
		// Same scan as saveCookie but nothing is stored; the result is null when no Set-Cookie
		// header exists or the first one has no accessToken part.
		String tokenValue = null;
		for (Header header : headers) {
			String headerName = header.getName();
			if (!headerName.equalsIgnoreCase("Set-Cookie"))
				continue;
			String[] values = TextUtils.split(header.getValue(), ";");
			for (String str : values) {
				String s = str.trim();
				if (s.startsWith("accessToken")) {
					tokenValue = str.substring(str.indexOf("=") + 1);
					CrashHandler.d(TAG, "服务器发挥的cookievalue");
					return tokenValue;
				}
			}
			return tokenValue;
		}
		return tokenValue;
	}

	public static final String PRELOAD_USER_TAG = "preload.user.tag";
}
