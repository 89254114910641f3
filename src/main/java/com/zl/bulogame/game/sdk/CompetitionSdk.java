/*
 * Entry point of a game competition SDK, built as a lazily created singleton. On init it takes the
 * server host from an asset file and initialises the preference, user, global and crash-logging
 * helpers. It then starts a reporting service and asks the server for the market's active
 * competition. The answer is cached in preferences as the competition id, name, info JSON,
 * homepage notice and channel status, and the ranking, notice and score upload calls read the id
 * back from there, so init and a successful check should come first. Every network method checks
 * connectivity, sends through one shared AsyncHttpClient, reads ret and msg in onSuccess and
 * reports to its listener by ret, mostly from onFinish.
 */
package com.zl.bulogame.game.sdk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.zl.bulogame.game.sdk.constant.Define;
import com.zl.bulogame.game.sdk.listener.ApplyForPrizeListener;
import com.zl.bulogame.game.sdk.listener.CheckChannelListener;
import com.zl.bulogame.game.sdk.listener.CompetitionNoticeListener;
import com.zl.bulogame.game.sdk.listener.CompetitionRankListener;
import com.zl.bulogame.game.sdk.listener.GetRuleByCompitionIdListener;
import com.zl.bulogame.game.sdk.listener.PrizeInfoListListener;
import com.zl.bulogame.game.sdk.listener.RegisterListener;
import com.zl.bulogame.game.sdk.listener.UploadScoreListener;
import com.zl.bulogame.game.sdk.po.BannerAd;
import com.zl.bulogame.game.sdk.po.Userinfo;
import com.zl.bulogame.game.sdk.util.CrashHandler;
import com.zl.bulogame.game.sdk.util.Global;
import com.zl.bulogame.game.sdk.util.JsonHttpResponseHandler;
import com.zl.bulogame.game.sdk.util.PreferenceModel;
import com.zl.bulogame.game.sdk.util.ReportService;
import com.zl.bulogame.game.sdk.util.Tools;
import com.zl.bulogame.game.sdk.util.UserManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import net.zl.tsz.afinal.FinalDb;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 赛事SDK入口
 */
public class CompetitionSdk {

	/**
	 * Set only by init while holding mLock. getInstance returns null until then, so the instance
	 * methods can only be reached after init.
	 */
	private static CompetitionSdk mInstance;

	/**
	 * Static context stored by the constructor. Every network method passes it to the connectivity
	 * check, and several pass it to Tools helpers, so init must have run before any of them.
	 */
	private static Context mContext;

	/**
	 * Guards the second null check in init, so two threads that both pass the first check still
	 * build only one instance.
	 */
	private static Lock mLock = new ReentrantLock();

	private static final String TAG = "CompetitonSdk";

	/**
	 * Raw status from the last check response with ret 0. It stays 0 if no check has succeeded.
	 */
	private static int mChannelStatus;

	/**
	 * One client shared by all requests. setCookieStore changes this shared object, so most
	 * requests set the store again just before sending.
	 */
	private static AsyncHttpClient mHttpClient = new AsyncHttpClient();

	private CompetitionSdk(Context context) {
		// Stored statically, so every later call uses the context given to the one init call that
		// built the instance.
		mContext = context;
		loadHost(context);
		PreferenceModel.init(context);
		UserManager.init(context);
		Global.init(context);
		CrashHandler.init(context);// 用于收集错误堆栈
		// Started after loadHost, so the service begins with Define's host values already updated.
		context.startService(new Intent(context, ReportService.class));
	}

	/**
	 * RGB_565 decodes bitmaps at two bytes per pixel instead of four for ARGB_8888. IN_SAMPLE_INT
	 * downsamples by an integer factor while decoding, and the transparent stub is shown while the
	 * image loads.
	 */
	private DisplayImageOptions buildPictureOptions() {
		return new DisplayImageOptions.Builder().resetViewBeforeLoading()
				.bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisc()
				.showStubImage(R.drawable.transparent_background)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
	}

	/**
	 * Points the real host at the competition_host setting in assets/skynet_config.txt, if set.
	 */
	private static void loadHost(Context context) {
		// If the asset is missing or unreadable, the IOException is only logged and config stays
		// empty. The lookup below then yields the default and the host is left unchanged.
		Properties config = new Properties();
		try {
			InputStream in = context.getAssets().open("skynet_config.txt");
			config.load(new InputStreamReader(in, "UTF-8"));
			in.close();
		} catch (IOException e) {
			CrashHandler.e(e);
		}
		// The default is the empty string, so an absent key and a blank value both skip the
		// update.
		String host = config.getProperty("competition_host", "").trim();
		if (host.length() > 0) {
			// Strips every trailing slash. A value ending in two slashes loses both, so appending
			// /dataupload on the next line gives a single separator.
			Define.URL_HOST_REAL = host.replaceAll("/+$", "");
			Define.URL_REPORT_HOST_REAL = Define.URL_HOST_REAL + "/dataupload";
			// Calls setHost again with the mode already in effect. It passes true only when
			// URL_HOST currently equals the test host.
			Define.setHost(Define.URL_HOST_TEST.equals(Define.URL_HOST));
		}
	}

	public static CompetitionSdk getInstance() {
		return mInstance;
	}

	/**
	 * 设置是否为测试环境host切换
	 * 
	 * @param isTest
	 */
	public static void setHostURL(boolean isTest) {
		Define.setHost(isTest);
	}

	/**
	 * 
	 * 获取当前使用的url
	 * 
	 * @return
	 */
	public static String getHostURL() {
		return Define.URL_HOST;
	}

	/**
	 * 初始化SDK
	 * 
	 * @param context
	 * @param marketId
	 * @param gameVersion
	 */
	public static void init(Context context, String marketId,
			String gameVersion, CheckChannelListener listener) {
		// The unlocked first check lets later calls return without locking. The locked second
		// check stops a thread that waited on the lock from building another instance. Only the
		// call that builds the instance starts the channel check, so the marketId, gameVersion and
		// listener of later calls are ignored.
		if (mInstance == null) {
			mLock.lock();
			try {
				if (mInstance == null) { // double check
					mInstance = new CompetitionSdk(context);
					// The request is asynchronous, so the lock is released before the response
					// arrives. With no connection, though, the listener is called right here,
					// while the lock is still held.
					checkChannel(marketId, gameVersion, listener);
				}
			} finally {
				mLock.unlock();
			}

			// Runs again after the constructor's own call. It is reached by every call that saw a
			// null instance at the first check, including one that lost the race for the lock.
			PreferenceModel.init(context);
		}
	}

	/**
	 * 标记挑战中
	 * 
	 */
	public void challenge() {
		CrashHandler.d(TAG, "标记挑战中");
		// Same key as unChallenge and getChallengeStatus. getUserStatus and a channel check with
		// ret 0 also clear it, so the flag lasts only until one of those runs.
		PreferenceModel.putBoolean("key_competition_status_progress", true);
	}

	private void unChallenge() {
		CrashHandler.d(TAG, "取消挑战");
		PreferenceModel
				.putBoolean("key_competition_status_progress", false);
	}

	/**
	 * 判断是否有挑战状态
	 * 
	 * @return 返回true表示 有挑战状态
	 */
	public boolean getChallengeStatus() {
		return PreferenceModel.getBoolean(
				"key_competition_status_progress", false);
	}

	/**
	 * Asks the server for the market's active competition and caches the answer. With ret 0,
	 * onSuccess reports the status. Any other ret, including -1 when nothing was parsed, is
	 * reported as INVALIDE from onFinish, which the library also runs after onFailure.
	 */
	private static void checkChannel(String marketId, String gameVersion,
			final CheckChannelListener listener) {
		// Cleared first, so getCompetitionInfo returns null while this check is in flight or when
		// there is no connection, instead of an older competition.
		PreferenceModel.remove("key_competition_info");
		if (!Tools.hasInternetConnection(mContext)) {
			if (listener != null) {
				listener.onNoneInternetConnection();
			}
		} else {
			String url = Define.URL_GET_ACTIVE_GAME + "?marketid=" + marketId
					+ "&gameversion=" + gameVersion;

			CrashHandler.d(TAG, "url = " + url);

			mHttpClient.setCookieStore(UserManager.getInstance().getCookie());
			mHttpClient.get(url, new JsonHttpResponseHandler() {

				// Stays -1 unless onSuccess read a ret, so onFinish treats a failed or unparsed
				// request like an unknown ret.
				private int mReqStatus = -1;

				private String mReqMsg;

				// Filled in onSuccess and written to preferences again in onFinish. On a non-zero
				// ret it ends up holding only the status key.
				JSONObject competitionInfo = new JSONObject();

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					try {
						// msg is read before ret. If either is missing, the catch runs with
						// mReqStatus still -1, and onFinish records the channel as invalid.
						mReqMsg = response.getString("msg");
						mReqStatus = response.getInt("ret");

						CrashHandler.d(TAG, "检查赛事服务器reqStatus = "
								+ mReqStatus);
						CrashHandler.d(TAG, "检查赛事服务器msg = " + mReqMsg);

						if (mReqStatus == 0) {
							// Every field is read with a strict getter, so any missing one throws.
							// mReqStatus is already 0 by then, so onFinish still takes the ret 0
							// branch and stores whatever part of competitionInfo was filled.
							JSONObject content = response.getJSONObject("result");
							mChannelStatus = content.getInt("status");
							competitionInfo.put("id", content.getInt("id"));
							competitionInfo
									.put("name", content.getString("name"));
							competitionInfo.put("marketid",
									content.getString("marketid"));
							competitionInfo.put("createtime",
									content.getString("createtime"));
							competitionInfo.put("startTime",
									content.getString("startTime"));
							competitionInfo.put("endTime",
									content.getString("endTime"));
							competitionInfo.put("prizeintro",
									content.getString("prizeintro"));
							competitionInfo.put("ruleintro",
									content.getString("ruleintro"));
							// banner has to be an object for the title and content reads below to
							// succeed. getString stores its JSON text here.
							competitionInfo.put("banner",
									content.getString("banner"));
							CrashHandler
									.d(TAG,
											"content.getInt(status) = "
													+ content
															.getInt("status"));
							JSONObject notice = new JSONObject();
							notice.put("title", content.getJSONObject("banner")
									.getString("title"));
							notice.put("content", content
									.getJSONObject("banner")
									.getString("content"));

							// Later requests read these values back. key_competition_id feeds the
							// rank, notice and upload URLs, and key_homepage_notice is what
							// getHomepageNotice returns.
							PreferenceModel.putInt("key_competition_id",
									content.getInt("id"));
							PreferenceModel.putString(
									"key_competition_name",
									content.getString("name"));
							PreferenceModel.putString(
									"key_homepage_notice",
									notice.toString());
							CrashHandler.d(TAG, competitionInfo.toString());
							CrashHandler.d(TAG, notice.toString());
							// Only the underway status counts as active. Every other status is
							// stored and reported as idle, while mChannelStatus keeps the raw
							// value.
							if (content.getInt("status") == Define.CHANNEL_STATUS_UNDERWAY) {
								PreferenceModel.putInt(
										"key_channel_status",
										Define.CHANNEL_STATUS_UNDERWAY);
								competitionInfo.put("status", Define.CHANNEL_STATUS_UNDERWAY);
								PreferenceModel.putString("key_competition_info",
										competitionInfo.toString());
								listener.onCheckChannelFinish(Define.CHANNEL_STATUS_UNDERWAY);
							} else {
								PreferenceModel.putInt(
										"key_channel_status",
										Define.CHANNEL_STATUS_IDLE);
								competitionInfo.put("status",
										Define.CHANNEL_STATUS_IDLE);
								PreferenceModel.putString("key_competition_info",
										competitionInfo.toString());
								listener.onCheckChannelFinish(Define.CHANNEL_STATUS_IDLE);
							}
						}
					} catch (Exception e) {
						onFailure(e, "数据解析异常");
					}
				}

				@Override
				public void onFailure(Throwable e, String responseString) {
					CrashHandler.e(e);
					if (listener != null) {
						listener.onFailure(responseString);
					}
				}

				@Override
				public void onFinish() {
					if (listener != null) {
						// ret 0 was already reported from onSuccess, so here it only clears the
						// challenge flag, marks that a competition exists and rewrites the info.
						// Every other ret, including -1, marks the channel invalid and reports
						// that. All these writes happen only when a listener was passed.
						switch (mReqStatus) {
						case 0:
							PreferenceModel.putBoolean(
									"key_competition_status_progress",
									false);
							PreferenceModel.putBoolean(
									"key_has_competition", true);
							PreferenceModel.putString(
									"key_competition_info",
									competitionInfo.toString());
							break;
						case 4:
							PreferenceModel.putInt("key_channel_status",
									Define.CHANNEL_STATUS_INVALIDE);
							try {
								competitionInfo.put("status",
										Define.CHANNEL_STATUS_INVALIDE);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							PreferenceModel.putString(
									"key_competition_info",
									competitionInfo.toString());
							listener.onCheckChannelFinish(Define.CHANNEL_STATUS_INVALIDE);
							break;
						default:
							PreferenceModel.putInt("key_channel_status",
									Define.CHANNEL_STATUS_INVALIDE);
							try {
								competitionInfo.put("status",
										Define.CHANNEL_STATUS_INVALIDE);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							PreferenceModel.putString(
									"key_competition_info",
									competitionInfo.toString());
							listener.onCheckChannelFinish(Define.CHANNEL_STATUS_INVALIDE);
							break;
						}
					}
				}
			});
		}
	}

	/**
	 * 获取赛事信息
	 * 
	 * @return 返回JSONObject格式的字符串<br/>
	 *         <b>id</b>: 赛事ID<br/>
	 *         <b>name</b>: 赛事名称<br/>
	 *         <b>marketid</b>: 应用市场id<br/>
	 *         <b>status</b>: 赛事是否开启<status>1</status>：开启,
	 *         <status>2</status>：关闭<br/>
	 *         <b>createtime</b>: 赛事创建时间<br/>
	 *         <b>startTime</b>: 赛事开始时间<br/>
	 *         <b>endTime</b>: 赛事结束时间<br/>
	 *         <b>prizeintro</b>: 赛事奖励描述<br/>
	 *         <b>ruleintro</b>: 赛事规则描述<br/>
	 *         <b>banner</b>: 赛事宣传语<br/>
	 */
	public String getCompetitionInfo() {
		// Null before the first check stores it, and while a check is running, because
		// checkChannel removes the key first. Its status field holds the CHANNEL_STATUS value
		// written by the check, not the raw server status.
		return PreferenceModel.getString("key_competition_info", null);
	}

	/**
	 * 获取首页赛事公告
	 * 
	 * @return 返回JSONObject格式的字符串<br/>
	 *         <b>title</b>: 首页赛事公告标题<br/>
	 *         <b>content</b>: 首页赛事公告内容<br/>
	 * 
	 */
	private String getHomepageNotice() {
		// Unlike the info key, this one is not removed at the start of a check. After a failed
		// check it still holds the notice from the last response with ret 0.
		return PreferenceModel.getString("key_homepage_notice", null);
	}

	private int getChannelStatus() {
		return mChannelStatus;
	}

	/**
	 * 获取当前活动全球排名列表
	 * 
	 * @param marketId
	 * @param listener
	 */
	public void getCompetitionGlobalRank(String marketId,
			final CompetitionRankListener listener) {
		if (!Tools.hasInternetConnection(mContext)) {
			if (listener != null) {
				listener.onNoneInternetConnection();
			}
		} else {
			// Uses the competition id cached by the last channel check with ret 0, or 0 if none
			// was stored.
			String url = Define.URL_GET_RANK
					+ "?id="
					+ PreferenceModel.getInt("key_competition_id", 0)
					+ "&marketid=" + marketId;

			CrashHandler.d(TAG, "url = " + url);
			mHttpClient.setCookieStore(UserManager.getInstance().getCookie());
			mHttpClient.get(url, new JsonHttpResponseHandler() {

				private int mReqStatus = -1;

				private String mReqMsg;

				private int mRankNum;

				private JSONObject mResponse;

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					try {
						mReqMsg = response.getString("msg");
						mReqStatus = response.getInt("ret");

						CrashHandler.d(TAG, "获取排行服务器reqStatus = "
								+ mReqStatus);
						CrashHandler.d(TAG, "获取排行服务器msg = " + mReqMsg);

						// If ret is 0 but result is missing, the catch reports onFailure and
						// onFinish still calls onGetRankFinish with null, so the listener receives
						// both calls.
						if (mReqStatus == 0) {
							mResponse = response.getJSONObject("result");
							CrashHandler.d(TAG, mResponse.toString());
						}
					} catch (Exception e) {
						onFailure(e, mReqMsg);
					}
				}

				@Override
				public void onFailure(Throwable e, String responseString) {
					CrashHandler.e(e);
					if (listener != null) {
						listener.onFailure(responseString);
					}
				}

				@Override
				public void onFinish() {
					if (listener != null) {
						// Any non-zero ret, or -1 after a failure, reports msg. After a transport
						// failure msg is still null, and the listener has already had onFailure
						// once.
						switch (mReqStatus) {
						case 0:
							listener.onGetRankFinish(mResponse);
							break;

						default:
							listener.onFailure(mReqMsg);
							break;
						}
					}
				}
			});
		}
	}

	/**
	 * Same request and callbacks as getCompetitionGlobalRank, but the caller chooses the
	 * competition id, so the result does not depend on the last channel check.
	 */
	public void getCompetitionGlobalRankByCompetitionId(String marketId,final int competitionId,
			final CompetitionRankListener listener) {
		if (!Tools.hasInternetConnection(mContext)) {
			if (listener != null) {
				listener.onNoneInternetConnection();
			}
		} else {
			String url = Define.URL_GET_RANK
					+ "?id="
					+ competitionId + "&marketid=" + marketId;

			CrashHandler.d(TAG, "url = " + url);
			mHttpClient.setCookieStore(UserManager.getInstance().getCookie());
			mHttpClient.get(url, new JsonHttpResponseHandler() {

				private int mReqStatus = -1;

				private String mReqMsg;

				private int mRankNum;

				private JSONObject mResponse;

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					try {
						mReqMsg = response.getString("msg");
						mReqStatus = response.getInt("ret");

						CrashHandler.d(TAG, "获取排行服务器reqStatus = "
								+ mReqStatus);
						CrashHandler.d(TAG, "获取排行服务器msg = " + mReqMsg);

						if (mReqStatus == 0) {
							mResponse = response.getJSONObject("result");
							CrashHandler.d(TAG, mResponse.toString());
						}
					} catch (Exception e) {
						onFailure(e, mReqMsg);
					}
				}

				@Override
				public void onFailure(Throwable e, String responseString) {
					CrashHandler.e(e);
					if (listener != null) {
						listener.onFailure(responseString);
					}
				}

				@Override
				public void onFinish() {
					if (listener != null) {
						switch (mReqStatus) {
						case 0:
							listener.onGetRankFinish(mResponse);
							break;

						default:
							listener.onFailure(mReqMsg);
							break;
						}
					}
				}
			});
		}
	}

	/**
	 * 获取当前用户活动内排行
	 * 
	 * @param marketId
	 * @param listener
	 */
	public void getCompetitionMyRank(String marketId,
			final CompetitionRankListener listener) {
		if (!Tools.hasInternetConnection(mContext)) {
			if (listener != null) {
				listener.onNoneInternetConnection();
			}
		} else {
			// Same callback flow as the global rank, against URL_GET_MY_RANK. It still uses the
			// cached competition id, or 0 if none was stored.
			String url = Define.URL_GET_MY_RANK
					+ "?id="
					+ PreferenceModel.getInt("key_competition_id", 0)
					+ "&marketid=" + marketId;

			CrashHandler.d(TAG, "url = " + url);
			mHttpClient.setCookieStore(UserManager.getInstance().getCookie());
			mHttpClient.get(url, new JsonHttpResponseHandler() {

				private int mReqStatus = -1;

				private String mReqMsg;

				private int mRankNum;

				private JSONObject mResponse;

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					try {
						mReqMsg = response.getString("msg");
						mReqStatus = response.getInt("ret");

						CrashHandler
								.d(TAG, "我的排行服务器reqStatus = " + mReqStatus);
						CrashHandler.d(TAG, "我的排行服务器msg = " + mReqMsg);

						if (mReqStatus == 0) {
							mResponse = response.getJSONObject("result");
						}
					} catch (Exception e) {
						onFailure(e, mReqMsg);
					}
				}

				@Override
				public void onFailure(Throwable e, String responseString) {
					CrashHandler.e(e);
					if (listener != null) {
						listener.onFailure(responseString);
					}
				}

				@Override
				public void onFinish() {
					if (listener != null) {
						switch (mReqStatus) {
						case 0:
							listener.onGetRankFinish(mResponse);
							break;

						default:
							listener.onFailure(mReqMsg);
							break;
						}
					}
				}
			});
		}
	}

	/**
	 * 获取公告
	 * 
	 * @param marketId
	 * @param listener
	 */
	public void getCompetitionNotice(String marketId,
			final CompetitionNoticeListener listener) {
		if (!Tools.hasInternetConnection(mContext)) {
			if (listener != null) {
				listener.onNoneInternetConnection();
			}
		} else {
			// Same marketid and cached id pair as the rank calls, in the opposite order.
			String url = Define.URL_GET_COMPETITION_NOTICE + "?marketid="
					+ marketId + "&id="
					+ PreferenceModel.getInt("key_competition_id", 0);

			CrashHandler.d(TAG, "url = " + url);
			mHttpClient.setCookieStore(UserManager.getInstance().getCookie());
			mHttpClient.get(url, new JsonHttpResponseHandler() {

				private int mReqStatus = -1;

				private String mReqMsg;

				private String mTitle;

				private String mContent;

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					try {
						mReqMsg = response.getString("msg");
						mReqStatus = response.getInt("ret");

						CrashHandler
								.d(TAG, "赛事公告服务器reqStatus = " + mReqStatus);
						CrashHandler.d(TAG, "赛事公告服务器msg = " + mReqMsg);

						if (mReqStatus == 0) {
							JSONObject result = response
									.getJSONObject("result");
							mTitle = result.getString("title");
							mContent = result.getString("content");
						}
					} catch (Exception e) {
						onFailure(e, mReqMsg);
					}
				}

				@Override
				public void onFailure(Throwable e, String responseString) {
					CrashHandler.e(e);
					if (listener != null) {
						listener.onFailure(responseString);
					}
				}

				@Override
				public void onFinish() {
					if (listener != null) {
						// ret 0 passes the title and content read in onSuccess. Either can be null
						// if result lacked it, in which case the catch has already reported
						// onFailure.
						switch (mReqStatus) {
						case 0:
							listener.onGetNoticeFinish(mTitle, mContent);
							break;

						default:
							listener.onFailure(mReqMsg);
							break;
						}
					}
				}
			});
		}
	}

	/**
	 * 获取注册状态 <br/>
	 * 该接口主要用作于在上传成绩前先判断用户是否已经注册<br/>
	 * <br/>
	 * <br/>
	 * 返回是否已经注册<br/>
	 * 1：已注册 -1：未注册 <br/>
	 */
	public int getUserStatus() {
		// Every call clears the challenge flag, so asking for the registration state also ends a
		// challenge marked by challenge().
		unChallenge();
		return UserManager.getInstance().isRegister() ? 1 : -1;
	}

	/**
	 * 获取玩家昵称
	 * 
	 * @return 玩家昵称
	 */
	public String getUserNickName() {
		// Starts as the empty string, so the caller gets that and not null when Global holds no
		// Userinfo. A Userinfo whose nickname is null still yields null.
		String nickname = "";
		Userinfo info = Global.get().getUserinfo();
		if (info != null) {
			nickname = info.getNickname();
		}
		return nickname;
	}

	/**
	 * 上传分数到赛事服务器
	 * 
	 * @param marketId
	 * @param nickname
	 * @param rankVal
	 * @param listener
	 */
	public void uploadScore(String marketId, String nickname, String gameProps,
			int rankVal, final UploadScoreListener listener) {
		if (!Tools.hasInternetConnection(mContext)) {
			if (listener != null) {
				listener.onNoneInternetConnection();
			}
		} else {
			// The same id, marketid and rankval are sent both in the query string and in the POST
			// body built below.
			String url = Define.URL_UPLOAD_SCORE_V2 + "?marketid=" + marketId
					+ "&rankval=" + rankVal
					+ "&id="
					+ PreferenceModel.getInt("key_competition_id", 0);

			RequestParams params = new RequestParams();
			params.put("id", PreferenceModel.getInt("key_competition_id", 0)+"");
			params.put("marketid", marketId);
			params.put("rankval", rankVal+"");
			params.put("imei", Tools.getIMEI(mContext));
			params.put("mac", Tools.getLocalMacAddress(mContext));
			params.put("UUID", Tools.getUUID(mContext));
			CrashHandler.d(TAG, "UUID:"+Tools.getUUID(mContext));
			params.put("nickname", nickname);
			params.put("gameProps", gameProps);

			CrashHandler.d(TAG, "url = " + url);
			CrashHandler.d(TAG, "id = "
					+ PreferenceModel.getInt("key_competition_id", 0));
			CrashHandler.d(TAG, "marketid = " + marketId);
			CrashHandler.d(TAG, "rankval = " + rankVal);
			CrashHandler.d(TAG, "imei = " + Tools.getIMEI(mContext));
			CrashHandler.d(TAG, "mac = " + Tools.getLocalMacAddress(mContext));
			CrashHandler.d(TAG, "nickname = " + nickname);
			CrashHandler.d(TAG, "gameProps = " + gameProps);
			
			mHttpClient.setCookieStore(UserManager.getInstance().getCookie());
			mHttpClient.post(url, params, new JsonHttpResponseHandler() {

				private int mReqStatus = -1;

				private String mReqMsg;

				// rank, score, level, levelname and usertype stay at 0 or null unless a response
				// with ret 0 fills them. onFinish passes the first four to the listener for every
				// outcome.
				private int rank;

				private int score;
				
				private int level;
				
				private String levelname;
				
				private int usertype;

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					try {
						mReqMsg = response.getString("msg");
						mReqStatus = response.getInt("ret");
						CrashHandler.d(TAG, "提交分数服务器reqStatus = "
								+ mReqStatus);
						CrashHandler.d(TAG, "提交分数服务器msg = " + mReqMsg);
						CrashHandler.d(TAG, "提交分数服务器response:"+response.toString());
						// A reply with ret 0 also identifies the user. The uid, nickname and
						// header token replace the stored Userinfo, and the uid is stored under
						// Define.UID. level and levelname are read last, so a reply lacking them
						// has already updated the stored user before the catch fires. onFinish
						// then still reports success, with level 0.
						if (mReqStatus == 0) {
							JSONObject result = response
									.getJSONObject("result");
							rank = result.getInt("place");
							score = result.getInt("score");
							Global.get().saveCookie(headers);
							Userinfo userinfo = new Userinfo();
							userinfo.setUid(result.getInt("uid"));
							userinfo.setNickname(result.getString("nickname"));
							CrashHandler.d(
									TAG,
									"uid+nickname:" + result.getInt("uid") + ":"
											+ result.getString("nickname"));
							// The token taken from the headers is kept in two places: in
							// preferences under key.cookie.value and in the Userinfo row.
							String cookievalue = Global.get()
									.getTokenByHeader(headers);
							PreferenceModel.putString("key.cookie.value",
									cookievalue);

							Global.get().saveCookie(headers);
							userinfo.setToken(cookievalue);
							FinalDb db = FinalDb.create(mContext);
							// Clearing the table first leaves the saved row as the only Userinfo
							// in it.
							db.deleteAll(Userinfo.class);

							if (db.saveBindId(userinfo)) {
								CrashHandler
										.d(TAG, "userinfo save to db success");
							} else {
								CrashHandler
										.d(TAG, "userinfo save to db false");
							}
							PreferenceModel
									.putInt(Define.UID, result.getInt("uid"));
							
							level = result.getInt("level");
							levelname = result.getString("levelname");
						}
					} catch (Exception e) {
						onFailure(e, mReqMsg);
					}
				}

				@Override
				public void onFailure(Throwable e, String responseString) {
					CrashHandler.e(e);
					if (listener != null) {
						listener.onFailure(responseString);
					}
				}

				@Override
				public void onFinish() {
					if (listener != null) {
						// ret 3 maps to UPDATE_SCORE_PAST, and any other value, including -1 after
						// a failed request, maps to UPDATE_SCORE_FAILED. The listener hears from
						// onFinish even after onFailure.
						switch (mReqStatus) {
						case 0:
							listener.onUploadFinish(
									Define.UPDATE_SCORE_SUCCESS,
									rank, score, level, levelname);
							break;
						case 3:
							listener.onUploadFinish(
									Define.UPDATE_SCORE_PAST,
									rank, score, level, levelname);
							break;
						default:
							listener.onUploadFinish(
									Define.UPDATE_SCORE_FAILED,
									rank, score, level, levelname);
							break;
						}
					}
				}
			});
		}
	}

	public void writeUserinfoToFile(Userinfo userinfo) {
		// Joins uid, nickname and token with underscores. For example, uid 42, nickname abc and
		// token t give 42_abc_t.
		String result = userinfo.getUid() + "_" + userinfo.getNickname() + "_"
				+ userinfo.getToken();
		Tools.writeInstallationFile(mContext, result);
	}

	public void writeCookieToFile(String result) {
		// Uses the same Tools helper as writeUserinfoToFile, passing the caller's string
		// unchanged.
		Tools.writeInstallationFile(mContext, result);
	}

	/**
	 * 获取奖品列表
	 * 
	 * @param marketId
	 * @param competitionId
	 * @param listener
	 */
	public void getPrizeInfoList(String marketId, final int competitionId,
			final int limit, final PrizeInfoListListener listener) {
		if (!Tools.hasInternetConnection(mContext)) {
			if (listener != null) {
				listener.onNoneInternetConnection();
			}
		} else {
			// Unlike the rank calls, the competition id and limit come from the caller, not from
			// the cached channel check.
			String url = Define.URL_AWARD_LIST + "?marketid=" + marketId
					+ "&id=" + competitionId + "&limit=" + limit;
			CrashHandler.d(TAG, "url = " + url);
			mHttpClient.setCookieStore(UserManager.getInstance().getCookie());
			mHttpClient.get(url, new JsonHttpResponseHandler() {

				private int mReqStatus = -1;

				private String mReqMsg;

				BannerAd bannerAd;

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					try {
						mReqMsg = response.getString("msg");
						mReqStatus = response.getInt("ret");
						CrashHandler.d(TAG, "领奖 reqStatus = " + mReqStatus);
						CrashHandler.d(TAG, "领奖 msg = " + mReqMsg);

						// The listener is called from onSuccess, and onFinish does nothing, so a
						// failed request reaches the listener only through onFailure.
						if (mReqStatus == 0) {
							JSONObject result = null;
							CrashHandler.d(TAG,
									"Response :" + response.get("result"));
							result = response.getJSONObject("result");
							// list has to be an array, or getJSONArray throws and the catch
							// reports onFailure. The array itself is only logged; the whole result
							// is what gets passed on.
							JSONArray jsonPrize = result.getJSONArray("list");
							CrashHandler.d(TAG, "Prize: " + jsonPrize);
							if (listener != null) {
								listener.OnSuccess(result);
							}
						} else {
							// For a non-zero ret the listener still gets OnSuccess. The object it
							// receives has a list key holding the text {}, not an array.
							JSONObject result = null;
							JSONArray jsonPrize = null;

							result = new JSONObject();
							result.put("list", "{}");

							jsonPrize = new JSONArray("[]");
							CrashHandler.d(TAG, jsonPrize.toString());
							if (listener != null) {
								listener.OnSuccess(result);
							}
						}
					} catch (Exception e) {
						// Also catches exceptions thrown by the listener's own OnSuccess and turns
						// them into an onFailure call.
						onFailure(e, mReqMsg);
					}
				}

				@Override
				public void onFailure(Throwable e, String responseString) {
					CrashHandler.e(e);
					if (listener != null) {
						listener.onFailure(responseString);
					}
				}

				@Override
				public void onFinish() {
				}
			});
		}
	}

	// 用户申请领奖
	public void applyforPrize(String marketId, int competitionId, String phone,
			final ApplyForPrizeListener listener) {
		if (!Tools.hasInternetConnection(mContext)) {
			if (listener != null) {
				listener.onNoneInternetConnection();
			}
		} else {
			String url = Define.URL_APPLY_FOR_AWARD + "?id=" + competitionId
					+ "&marketid=" + marketId + "&phone=" + phone;
			CrashHandler.d(TAG, "url = " + url);
			mHttpClient.setCookieStore(UserManager.getInstance().getCookie());
			mHttpClient.get(url, new JsonHttpResponseHandler() {

				private String mReqMsg;

				private int mReqStatus = -1;

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					CrashHandler.d(TAG, response.toString());
					try {
						mReqMsg = response.getString("msg");
						mReqStatus = response.getInt("ret");
						CrashHandler.d(TAG, "onSuccess请求领奖:" + mReqMsg);
						CrashHandler.d(TAG, "onSuccess请求领奖:" + mReqStatus);
					} catch (Exception e) {
						// This calls the String form of onFailure, which this handler does not
						// override, so the catch itself never calls the listener.
						onFailure(e, mReqMsg);
					}
				}

				@Override
				public void onFailure(Throwable e, JSONObject errorResponse) {
					// errorResponse may be null, and is then passed to the listener as a null
					// message.
					CrashHandler.d(TAG, String.valueOf(errorResponse));
					if (listener != null) {
						listener.onFailure(errorResponse == null ? null
								: errorResponse.toString());
					}
				}

				@Override
				public void onFinish() {
					// Always reports through onSuccess with the raw ret, or -1 when no ret was
					// parsed. That value is the only way to tell success from failure, and after a
					// JSON error body onFailure has already come first.
					if (listener != null) {
						listener.onSuccess(mReqStatus);
					}

				}

			});

		}
	}

	public void getRuleByCompitionId(String marketId, int competitionId,
			final GetRuleByCompitionIdListener listener) {
		if (!Tools.hasInternetConnection(mContext)) {
			if (listener != null) {
				listener.onNoneInternetConnection();
			}
		} else {
			String url = Define.URL_GET_COMPETITION_RULE + "?marketid="
					+ marketId + "&id=" + competitionId;
			CrashHandler.d(TAG, "url = " + url);
			mHttpClient.setCookieStore(UserManager.getInstance().getCookie());
			mHttpClient.get(url, new JsonHttpResponseHandler() {

				private int mReqStatus = -1;

				private String mReqMsg;
				String content_rule = "", content_award = "";

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					CrashHandler.d(TAG, response.toString());
					try {
						mReqMsg = response.getString("msg");
						mReqStatus = response.getInt("ret");
						CrashHandler.d(TAG, "onSuccess获取规则:" + mReqMsg);
						CrashHandler.d(TAG, "onSuccess获取规则:" + mReqStatus);
						// result is passed on whatever ret says. A response without a result
						// object throws, and the catch routes it to the String onFailure below.
						JSONObject result = response.getJSONObject("result");
						if (listener != null) {
							listener.onSuccess(result);
						}
					} catch (Exception e) {
						onFailure(e, mReqMsg);
					}
				}

				// Each failure overload forwards its body to the listener as a string. A null JSON
				// body becomes a null message.
				@Override
				public void onFailure(Throwable e, JSONObject errorResponse) {
					if (errorResponse == null) {
						CrashHandler.d(TAG, "errororesponse is null");
					} else {
						CrashHandler.d(TAG, errorResponse.toString());
					}
					if (listener != null) {
						listener.onFailure(errorResponse == null ? null
								: errorResponse.toString());
					}
				}

				@Override
				public void onFailure(Throwable e, String responseString) {
					if (listener != null) {
						listener.onFailure(responseString);
					}
				}

				@Override
				public void onFinish() {
				}
			});
		}
	}

	/**
	 * 注册
	 * 
	 * @param marketId
	 *            市场id
	 * @param nickname
	 *            游戏昵称
	 * @param listener
	 */
	public void register(String marketId, String nickname,
			final RegisterListener listener) {
		if (!Tools.hasInternetConnection(mContext)) {
			if (listener != null) {
				listener.onNoneInternetConnection();
			}
			return;
		}

		// Unlike the other requests, no cookie store is set here, so the shared client sends with
		// whichever store the last request set, if any.
		String url = Define.URL_REGISTER;

		RequestParams param = new RequestParams();
		param.put("marketid", marketId);
		param.put("nickname", nickname);
		param.put("imei", Tools.getIMEI(mContext));
		param.put("mac", Tools.getLocalMacAddress(mContext));
		param.put("UUID", Tools.getUUID(mContext));
		CrashHandler.d(TAG, "UUID:"+Tools.getUUID(mContext));
		mHttpClient.post(url, param, new JsonHttpResponseHandler() {

			private String mReqMsg;

			private int mReqStatus = -1;

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					mReqStatus = response.getInt("ret");
					mReqMsg = response.getString("msg");
					// result is read before ret is checked, so even a non-zero ret throws if
					// result is absent. Only JSONException is caught, and because ret is already
					// stored, onFinish still acts on it.
					JSONObject result = response.getJSONObject("result");
					if (mReqStatus == 0) {
						Userinfo userinfo = new Userinfo();
						userinfo.setUid(result.getInt("uid"));
						userinfo.setNickname(result.getString("nickname"));
						CrashHandler.d(
								TAG,
								"register uid+nickname:" + result.getInt("uid")
										+ ":"
										+ result.getString("nickname"));
						String cookievalue = Global.get().getTokenByHeader(
								headers);
						PreferenceModel.putString("key.cookie.value",
								cookievalue);
						Global.get().saveCookie(headers);
						userinfo.setToken(cookievalue);
						FinalDb db = FinalDb.create(mContext);
						// Clearing the table leaves the new user as the only Userinfo row. Unlike
						// uploadScore, this uses save, and the result of the save is not checked.
						db.deleteAll(Userinfo.class);
						db.save(userinfo);
						PreferenceModel.putInt(Define.UID,
								result.getInt("uid"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					onFailure(e, mReqMsg);
				}

			}

			@Override
			public void onFailure(Throwable e, String responseString) {
				if (listener != null) {
					listener.onFailure(responseString);
				}
			}

			@Override
			public void onFinish() {
				// ret 0 reports 0, and ret 1 or 3 both report 1. Any other value, including -1
				// after a failed request, makes no call here, so the listener hears only through
				// onFailure if that fired.
				switch (mReqStatus) {
				case 0:
					if (listener != null) {
						listener.onSuccess(0);
					}
					break;
				case 1:
				case 3:
					if (listener != null) {
						listener.onSuccess(1);
					}
					break;
				default:
					break;
				}
			}

		});
	}
}
