/*
 * Holds server addresses, response key names, status and error codes, and preference keys shared
 * by the SDK. Each endpoint address is a base host plus a path. The static initializers build them
 * from the production hosts, and setHost rebuilds all of them from either the test or the
 * production hosts. Callers that want the test server must call setHost(true) before reading any
 * endpoint field, since a value already read keeps the old host.
 */
package com.zl.bulogame.game.sdk.constant;

public class Define {

	/**
	 * Fixed name of the stored user cookie file; joining compile-time constants keeps it a
	 * constant.
	 */
	public static final String COOKIE_FILE_NAME = "gamesdk_sgrz_"
			+ "sdf8d8YdsfSK3i99dP8f" + ".uid";

	/**
	 * Reassigns both base hosts, then recomputes each derived address; an endpoint added as a
	 * field must also be added here, or it keeps the production host after setHost(true).
	 */
	public static void setHost(boolean isTest) {
		if (isTest) {
			URL_HOST = URL_HOST_TEST;
			URL_REPORT_HOST = URL_REPORT_HOST_TEST;
		} else {
			URL_HOST = URL_HOST_REAL;
			URL_REPORT_HOST = URL_REPORT_HOST_REAL;
		}
		URL_CHECK_HAS_COMPETITON = URL_HOST + "/mixtop/haveGame";
		URL_COMPITION_ANNOUNMENT = URL_HOST + "/mixtop/getBanner?marketid=";
		URL_GET_COMPETITON_INFO = URL_HOST + "/mixtop/getActiveGame";
		URL_GET_RANK = URL_HOST + "/mixtop/getTopN";
		URL_GET_MY_RANK = URL_HOST + "/mixtop/getMyTopN";
		URL_UPLOAD_SCORE = URL_HOST + "/mixtop/uploadRankey";
		URL_UPLOAD_SCORE_V2 = URL_HOST + "/mixtop/uploadRankeyv2";
		URL_REGISTER = URL_HOST + "/member/reg";
		URL_GET_COMPETITION_NOTICE = URL_HOST + "/mixtop/getNotice";
		URL_GET_ACTIVE_GAME = URL_HOST + "/mixtop/getActiveGame";
		URL_AWARD_LIST = URL_HOST + "/mixtop/getMyPrizeList";
		URL_APPLY_FOR_AWARD = URL_HOST + "/mixtop/applyPrize";

		URL_GET_COMPETITION_RULE = URL_HOST + "/mixtop/getRule";
		URL_EXCEPTION_REPORT = URL_REPORT_HOST + "/android_collapse.php";
		URL_BEHAVIOUS_REPORT = URL_REPORT_HOST + "/android_traffic_analysis.php";
	}

	public static final boolean DEBUG = false;

	public static final String URL_HOST_TEST = "http://staging.example";
	public static String URL_HOST_REAL = "http://api.example";
	/**
	 * Must stay declared above the endpoint fields, because static fields initialize in text order
	 * and an endpoint placed earlier would read null and begin with the text null.
	 */
	public static String URL_HOST = URL_HOST_REAL;

	public static final String URL_REPORT_HOST_TEST = "http://staging.example/dataupload";
	public static String URL_REPORT_HOST_REAL = "http://api.example/dataupload";
	public static String URL_REPORT_HOST = URL_REPORT_HOST_REAL;

	/**
	 * Example: by default this is the production host followed by the have-game path; after
	 * setHost(true) it is the test host followed by the same path.
	 */
	public static String URL_CHECK_HAS_COMPETITON = URL_HOST
			+ "/mixtop/haveGame";

	/**
	 * Ends with an open query parameter, so callers append the market id directly.
	 */
	public static String URL_COMPITION_ANNOUNMENT = URL_HOST
			+ "/mixtop/getBanner?marketid=";

	public static String URL_GET_COMPETITON_INFO = URL_HOST
			+ "/mixtop/getActiveGame";

	public static String URL_GET_RANK = URL_HOST + "/mixtop/getTopN";

	public static String URL_GET_MY_RANK = URL_HOST + "/mixtop/getMyTopN";

	public static String URL_UPLOAD_SCORE = URL_HOST + "/mixtop/uploadRankey";

	public static String URL_UPLOAD_SCORE_V2 = URL_HOST
			+ "/mixtop/uploadRankeyv2";

	public static String URL_REGISTER = URL_HOST + "/member/reg";
	public static String URL_GET_COMPETITION_NOTICE = URL_HOST
			+ "/mixtop/getNotice";
	public static String URL_GET_ACTIVE_GAME = URL_HOST
			+ "/mixtop/getActiveGame";

	public static String URL_AWARD_LIST = URL_HOST + "/mixtop/getMyPrizeList";

	public static String URL_APPLY_FOR_AWARD = URL_HOST + "/mixtop/applyPrize";

	public static String URL_GET_COMPETITION_RULE = URL_HOST + "/mixtop/getRule";
	public static String URL_EXCEPTION_REPORT = URL_REPORT_HOST + "/android_collapse.php";
	public static String URL_BEHAVIOUS_REPORT = URL_REPORT_HOST + "/android_traffic_analysis.php";

	/**
	 * Error codes are sparse (-1, 0, 2, 16, 17, 48), so compare against the constants rather than
	 * by range.
	 */
	public static final int ERROR_INVALID = -1;

	public static final int ERROR_FINISH = 0;

	public static final int ERROR_OFFLINE = 2;

	public static final int ERROR_CONNECT = 16;

	public static final int ERROR_RUNNING = 17;

	public final static int ERROR_TIMEOUT = 48;

	public static final String ERROR_LOG_DATA_ERROR = "数据解析异常";

	public static final String HINT_NONE_NETWORK = "无网络连接,请检查网络配置";

	public static final String ERROR_CODE = "errorCode";

	/**
	 * REQ_UNKNOW shares -1 with ERROR_INVALID, so a bare value can't tell the two sets apart.
	 */
	public static final int REQ_OK = 0;

	public static final int REQ_NO_DATA = 4;

	public static final int REQ_UNKNOW = -1;

	public static final String REQ_STATUS = "ret";

	public static final String REQ_MSG = "msg";

	public static final String REQ_RESULT = "result";

	/**
	 * Not final, unlike the neighbouring keys, so it can be reassigned at run time.
	 */
	public static String UID = "user_id";

	public static final int USER_TYPE_EMAIL = 0;

	public static final int USER_TYPE_ANONY = 1;

	public static final int USER_TYPE_QQ = 2;

	public static final int USER_TYPE_UNKNOWN = -1;

	/**
	 * -1 also means USER_TYPE_UNKNOWN and CHANNEL_STATUS_INVALIDE, so the field a value came from
	 * decides its meaning.
	 */
	public static final int USER_STATUS_ANONY = -1;

	public static final int USER_STATUS_LOGINED = 1;

	/**
	 * Score upload results sit in the 200 range, apart from the request codes above.
	 */
	public static final int UPDATE_SCORE_SUCCESS = 200;

	public static final int UPDATE_SCORE_FAILED = 201;

	public static final int UPDATE_SCORE_PAST = 202;

	// 比赛状态，0表示未开始，1进行中，2结束，-1表示状态无效，需要再次获取
	public static final int CHANNEL_STATUS_IDLE = 2;

	public static final int CHANNEL_STATUS_UNDERWAY = 1;

	public static final int CHANNEL_STATUS_INVALIDE = -1;

	/**
	 * Each key string is distinct, so no two stored values overwrite each other.
	 */
	public static final String KEY_COMPETITION_ID = "key_competition_id";

	public static final String KEY_IS_SHOW_COMPETITION_ADVERT = "key_is_show_competition_advert";

	public static final String KEY_CHANNEL_STATUS = "key_channel_status";

	public static final String KEY_COMPETITION_STATUS_PROGRESS = "key_competition_status_progress";

	public static final String KEY_COMPETITION_NAME = "key_competition_name";

	public static final String KEY_HOMEPAGE_NOTICE = "key_homepage_notice";

	public static final String KEY_IS_SHOW_DISCUZ_ENTRY = "key_is_show_discuz_entry";

	public static final String KEY_HAS_COMPETITION = "key_has_competition";
	public static final String KEY_HAS_ACTIVE_COMPETITION = "key_has_active_competition";
	public static final String KEY_COMPETITION_INFO = "key_competition_info";

	public static final int DIALOG_TYPE_HOMEPAGE = 1;

	public static final int DIALOG_TYPE_RULE = 2;
}
