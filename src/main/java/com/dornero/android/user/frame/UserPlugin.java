/*
 * Runs user login for the SDK as one shared instance: it shows a login dialog or hands off to a
 * configured login plugin, restores or fetches an access token, loads the account, and then builds
 * the current User and tells waiting handlers and login-dependent plugins. The callback and
 * runnable classes call back into its package-private hooks, such as onBackgroundLoginFinished,
 * onBackgroundLoginFailed and onGetAccountInfoSuccess, which update the shared state: authorized,
 * loginInProcess, account, user and the pending handler list. A failed background login is retried
 * with growing delays, and a connectivity receiver stays registered until a background login
 * succeeds. The other methods assume onInitialize has already filled loginWays, userHelper and the
 * resource managers. It also keeps an encrypted user-info file under the log cache path.
 */
package com.dornero.android.user.frame;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.util.Log;

import com.calbedex.track.CalbeDexAPI;
import com.calbedex.v2.CalbeDexV2API;
import com.calbedex.v2.vo.RequestVo;
import com.privebex.lib.config.LogConfig;
import com.s1.lib.internal.ApiRequest;
import com.s1.lib.internal.ApiRequestFactory;
import com.s1.lib.internal.BaseModel;
import com.s1.lib.internal.SdkEnvironment;
import com.privebex.lib.internal.TaskExecutor;
import com.s1.lib.internal.ResourceManager;
import com.s1.lib.internal.CacheManager;
import com.s1.lib.internal.ServerCallback;
import com.s1.lib.internal.ServerError;
import com.s1.lib.plugin.PluginManager;
import com.s1.lib.plugin.PluginResult2;
import com.s1.lib.plugin.PluginResultHandler2;
import com.s1.lib.plugin.interfaces.LedouPaymentAbstract;
import com.s1.lib.plugin.interfaces.PluginInterface;
import com.s1.lib.plugin.leisure.interfaces.LoginPlugin;
import com.s1.lib.plugin.leisure.interfaces.OnLoginListener;
import com.s1.lib.plugin.leisure.interfaces.UserAbstract;
import com.s1.lib.plugin.leisure.interfaces.UserInterface;
import com.privebex.lib.utils.CipherUtil;
import com.privebex.lib.util.PrefUtil;
import com.privebex.lib.util.LogUtil;
import com.s1.lib.utils.NetworkUtils;
import com.s1.data.json.JsonMapper;
import com.s1.data.json.JsonParams;
import com.dornero.android.user.frame.bean.Account;
import com.dornero.android.user.frame.bean.LoginPluginInfo;
import com.dornero.android.user.frame.bean.Player;
import com.dornero.android.user.frame.bean.SocialLoginId;
import com.dornero.android.user.frame.ui.LoginDialog;
import com.dornero.android.user.frame.ui.UiTool;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserPlugin extends UserAbstract {
	private static final String TAG = "UserPlugin";
	private static UserPlugin instance = null;
	/**
	 * Zero-length array used only as the monitor for creating the single instance.
	 */
	private static byte[] instanceLock = new byte[0];
	/**
	 * Login plugins read from LoginConfig in onInitialize; both login methods throw when this list
	 * is empty.
	 */
	private List<LoginPluginInfo> loginWays = null;
	/**
	 * Serves getString and getDrawable from the skynet/user drawables and values.xml registered in
	 * onInitialize.
	 */
	private ResourceManager localResources = null;
	/**
	 * Shared ResourceManager instance, handed out by getResourceLoader and not used for this
	 * class's own strings.
	 */
	private ResourceManager resourceLoader = null;
	private Context context;
	private UiTool uiTool;
	private float density;
	/**
	 * Background login attempts; resetLogin sets it to 1, and retryBgLogin stops scheduling
	 * retries once it passes 3.
	 */
	private int loginRetryCount;
	/**
	 * True while a background login runs, so backgroundLogin does not start a second one; cleared
	 * on finish or failure.
	 */
	private boolean loginInProcess;
	private BroadcastReceiver networkReceiver;
	/**
	 * Set true only after account info succeeds without the open id step, or after a background
	 * login finishes; set false on background failure.
	 */
	boolean authorized;
	/**
	 * Keeps registNetworkReceiver from registering the receiver twice; unregisterNetworkReceiver
	 * resets it.
	 */
	private boolean networkReceiverRegistered;
	User user;
	UserHelper userHelper = null;
	Account account = null;
	private WeakReference<Activity> activityRef = null;
	/**
	 * Handler of the init or start background login; it is answered once on success and then
	 * nulled, and a failure leaves it set for a later retry.
	 */
	PluginResultHandler2 backgroundLoginListener;
	/**
	 * Handlers queued by BACKGROUND_LOGIN calls; guarded by pendingLock, and all are answered and
	 * cleared on the next background success or failure.
	 */
	ArrayList<PluginResultHandler2> pendingListeners = new ArrayList<PluginResultHandler2>();
	/**
	 * The caller's info string, never null because both login paths replace null with ""; it is
	 * sent with the login result and the open id request.
	 */
	String extraInfo = "";
	/**
	 * Receives the result of an interactive or switch-account login in onGetAccountInfoSuccess.
	 */
	PluginResultHandler2 loginListener = null;
	/**
	 * Every dialog made by showLoginView is added here; nothing in this class removes it.
	 */
	public final List<LoginDialog> loginViews = new ArrayList<LoginDialog>();
	boolean autoLoginEnabled = true;

	public static final class UserRecord {
		public String username;
		public String password;
		public String extra;
		public float ratio;
		public int code;
	}

	/**
	 * Public profile built from the Player once a login succeeds; getSkynetUser returns it.
	 */
	public static class User extends BaseModel {
		public String userID;
		public String username;
		public String avatarUrl;
	}

	/**
	 * Result codes for LoginParams.listener: 1 for success, -1 for failure, 2 for cancel.
	 */
	public static interface ResultListener {
		int SUCCESS = 1;
		int FAILURE = -1;
		int CANCEL = 2;

		void onResult(int code, String message);
	}

	/**
	 * Input from the login UI for quicklyLogin, register and ledouLoginAction; the callback
	 * classes receive the whole object.
	 */
	public static final class LoginParams {
		public String username;
		public String password;
		public int type;
		public ResultListener listener;

	}

	/**
	 * Builds the instance on first use; the second null check inside the lock stops two threads
	 * racing through the first check from each making an instance.
	 */
	public static UserPlugin getInstance() {
		System.currentTimeMillis();

		if (instance == null) {
			synchronized (instanceLock) {
				if (instance == null) {
					instance = new UserPlugin();
				}
			}
		}

		return instance;
	}

	/**
	 * Private, so getInstance is the only way to get an instance.
	 */
	private UserPlugin() {
	}

	/**
	 * Keeps the application context and builds what the other methods need, so it must run before
	 * any login call.
	 */
	@Override
	protected void onInitialize(Context applicationContext) {
		this.context = applicationContext;
		localResources = new ResourceManager(applicationContext);
        // Each folder set is registered with its own call, and load then reads all of them at
        // once.
        localResources.addResources("skynet/user", new String[]{"drawable"});
        localResources.addResources("skynet/user", new String[]{"drawable-hdpi"});
        localResources.addResources("skynet/user", new String[]{"drawable-mdpi"});
        localResources.addResources("skynet/user", "string", new String[] {"values.xml"});
        localResources.load();
		resourceLoader = ResourceManager.getInstance(applicationContext);
		userHelper = new UserHelper(applicationContext);
		// Screen density, exposed through getDensity for the login UI.
		density = applicationContext.getResources().getDisplayMetrics().density;

		loginWays = LoginConfig.getInstance(getApplicationContext()).getLoginPlugins();
	}

	/**
	 * A login plugin's token is saved first, which also drops the cached account, so the account
	 * request then goes to the server with the new token; AccountCallback gets the result.
	 */
	public void onPluginTokenGot(String access_token, String secret_token) {
		saveToken(access_token, secret_token);
		AccountCallback listener = new AccountCallback(this);
		getAccountInfo(listener, true, false);
	}

	/**
	 * Uses the same RegisterTask as register but passes "1" in the slot that register leaves null,
	 * the slot registerUser names isDefaultNick.
	 */
	public void quicklyLogin(LoginParams extraParams) {
		String username = extraParams.username;
		String password = extraParams.password;
		QuickLoginCallback listener = new QuickLoginCallback(this, extraParams);
		TaskExecutor.getExecutor().execute(new RegisterTask(this, "1", username, password, listener));
	}

	public void register(LoginParams extraParams) {
		String username = extraParams.username;
		String password = extraParams.password;
		RegisterCallback listener = new RegisterCallback(this, extraParams);
		TaskExecutor.getExecutor().execute(new RegisterTask(this, null, username, password, listener));
	}

	/**
	 * Logs in by way: one way goes straight to a plugin, and every other way opens the login
	 * dialog.
	 */
	@Override
	public void login(Activity context, String info, UserInterface.LoginWay way, PluginResultHandler2 listener) {
		if (loginWays.size() <= 0) {
			throw new RuntimeException("no support login plugin, check skynet_config.txt u_list");
		}
		// The activity is held weakly, so this long-lived singleton does not keep it alive;
		// getActivity can return null later.
		activityRef = new WeakReference<Activity>(context);
		this.extraInfo = info != null ? info : "";
		this.loginListener = listener;
		// The Qihoo way skips the dialog and hands off to the first matching plugin. If no entry
		// has that way id, the listener gets ERROR.
		if (way.getValue() == UserInterface.LoginWay.LOGING_WAYS_QIHOO.getValue()) {
			for (LoginPluginInfo loginWay : loginWays) {
				if (loginWay == null)
					continue;
				if (loginWay.wayId == UserInterface.LoginWay.LOGING_WAYS_QIHOO.getValue()) {
					String plugName = loginWay.pluginName;
					PluginManager manager = PluginManager.getInstance(context);
					LoginPlugin loginPlugin = (LoginPlugin) manager.getPlugin(plugName);
					loginPlugin.login(context, info, new TokenResultHandler(this));
					return;
				}
			}
			if (listener != null) {
				listener.onHandlePluginResult(new PluginResult2(PluginResult2.Status.ERROR, "no login plugin for this way in u_list"));
			}
		} else {
			// A new UiTool is bound to this activity before the dialog is posted, because
			// showLoginView reads getActivity when it runs.
			uiTool = new UiTool(context, this);
			post(new ShowLoginRunnable(this));

		}
	}

	/**
	 * Logs in by type. The init type stores the listener and restarts the retry cycle, the
	 * background type queues the listener, and switching account asks the user again.
	 */
	@Override
	public void login(Activity context, String extraInfo, UserInterface.LoginType loginType, PluginResultHandler2 listener) {
		if (loginType == UserInterface.LoginType.BACKGROUND_LOGIN_FROM_INIT) {
			backgroundLoginListener = listener;
			resetLogin();
		} else if (loginType == UserInterface.LoginType.BACKGROUND_LOGIN) {
			// isStart is false, so the listener joins pendingListeners and the connectivity
			// receiver is left as it is.
			backgroundLogin(listener, false);
		} else if (loginType == UserInterface.LoginType.SWITCH_ACCOUNT) {
			activityRef = new WeakReference<Activity>(context);
			this.extraInfo = extraInfo != null ? extraInfo : "";
			this.loginListener = listener;
			int size = loginWays.size();
			// With more than one way the user picks in the dialog; with exactly one, that plugin's
			// login runs directly.
			if (size > 1) {
				uiTool = new UiTool(context, this);
				post(new ShowLoginRunnable(this));
			} else if(size == 1) {
				String plugName = loginWays.get(0).pluginName;
				PluginManager manager = PluginManager.getInstance(context);
				LoginPlugin loginPlugin = (LoginPlugin) manager.getPlugin(plugName);
				loginPlugin.login(context, extraInfo, new TokenResultFallbackHandler(this));
			} else {
				throw new RuntimeException("no support login plugin, check skynet_config.txt u_list");
			}
		} else {
			throw new RuntimeException("invalid param loginType");
		}

	}

    /**
     * Returns ERROR until a login has built user.
     */
    @Override
    public PluginResult2 getSkynetUser() {
        return user == null ? new PluginResult2(PluginResult2.Status.ERROR) : PluginResult2.success(user);
    }

	public String getExtraInfo() {
		return this.extraInfo;
	}

	@Override
	public boolean isAuthorized() {
		return authorized;
	}

	/**
	 * loginInProcess is cleared before the retry is scheduled, so that a later backgroundLogin
	 * call is not skipped as already running.
	 */
	final void onBackgroundLoginFailed(ServerError error) {
        closeLoadingBar();
		authorized = false;
		notifyLoginProcessStatus(false);
		retryBgLogin();

		// Each queued handler gets ERROR with the server error's text, and the queue is then
		// emptied.
		synchronized (pendingLock) {
			for (PluginResultHandler2 handler : pendingListeners) {
                handler.onHandlePluginResult(new PluginResult2(PluginResult2.Status.ERROR, error.toString()));
            }
			pendingListeners.clear();
    	}
	}

	/**
	 * Runs on background login success. The receiver is dropped because no more retries are
	 * needed, and the account and last login are recorded before user is built.
	 */
	final void onBackgroundLoginFinished(Account data) {
		unregisterNetworkReceiver();
		onUserGot(data);
		closeLoadingBar();
		authorized = true;
		notifyLoginProcessStatus(false);
		Player player = data.player;

		// Tracking data is sent only when the tracker class can be loaded.
		onPlayerLoginTrack(data.player.id, data.game.id);

		// A non-numeric player id is not sent to the tracker; the login goes on.
		try {
			Integer userId = Integer.valueOf(player.id);
			CalbeDexAPI.onSessionStartEvent(userId);
		} catch (NumberFormatException e) {
		}

		user = new User();
		user.avatarUrl = player.avatar_url;
		user.username = player.nickname;
		user.userID = player.id;

		// Plugins are told before any handler is answered, and user must be set first because the
		// payment plugin reads user.userID.
		invokeLoginDependedPlugins();

		// The init or start listener is answered once and then cleared, so a later success does
		// not answer it again.
		PluginResultHandler2 listener = backgroundLoginListener;
		if (listener != null) {
			listener.onHandlePluginResult(PluginResult2.success(user));
			backgroundLoginListener = null;
		}
		synchronized (pendingLock) {
			for (PluginResultHandler2 handler : pendingListeners) {
                handler.onHandlePluginResult(PluginResult2.success(user));
            }
			pendingListeners.clear();
    	}
	}
	
	/**
	 * Runs when an interactive login gets its account. When need_open_id is "true" in any case,
	 * login goes on in SocialLoginCallback and authorized is not set here; otherwise the user is
	 * built and the result goes to loginListener.
	 */
	final void onGetAccountInfoSuccess(Account data) {
		onUserGot(data);
		Player player = data.player;
		boolean needOpenId = false;
		// Any value other than a case-insensitive "true", null included, skips the open id
		// request.
		String needOpenIdStr = SdkEnvironment.getInstance().getConfigValue("need_open_id");
		if (needOpenIdStr != null && needOpenIdStr.equalsIgnoreCase("true")) {
			needOpenId = true;
		}
		if (needOpenId) {
			String playerId = data.player.id;
			String extraInfo = this.extraInfo;
			SocialLoginCallback listener = new SocialLoginCallback(this, player);
			
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("player_id", playerId);
	        // extraInfo is sent only when non-empty; player_id is always sent.
	        if (!TextUtils.isEmpty(extraInfo)) {
	            params.put("extraInfo", extraInfo);
	        }

	        TaskExecutor.execute("POST", "account/openid_sessionid", params, 0X1101, SocialLoginId.class, listener);
		} else {
			// This is the interactive path; unlike the background path, it leaves loginInProcess
			// and the pending handlers alone.
			authorized = true;

			user = new User();
			user.avatarUrl = player.avatar_url;
			user.username = player.nickname;
			user.userID = player.id;

			invokeLoginDependedPlugins();

			// The result carries extra_info, user_name, user_id and avatar_url as JSON for the
			// caller.
			JsonParams jp = new JsonParams();
			jp.put("extra_info", extraInfo);
			jp.put("user_name", user.username);
			jp.put("user_id", user.userID);
			jp.put("avatar_url", user.avatarUrl);
			PluginResult2 result = new PluginResult2(PluginResult2.Status.OK, jp);
			if (loginListener != null) {
				loginListener.onHandlePluginResult(result);
			}
		}
	}

	// Notifies every plugin that waits for a logged-in user
	final void invokeLoginDependedPlugins() {
		for (PluginInterface plugin : PluginManager.getInstance((Context) null).getPlugins(OnLoginListener.class)) {
			if (plugin instanceof OnLoginListener) {
				((OnLoginListener) plugin).onUserLoggedIn(this);
			}
		}
		// The payment SDK gets the player too, for its statistics' uid.
		LedouPaymentAbstract payment = (LedouPaymentAbstract) PluginManager.getInstance((Context) null).getPlugin("pay_ledou");
		// The payment plugin is optional; when it is not loaded the step is skipped.
		if (payment != null) {
			payment.setAccountInfo(SdkEnvironment.getInstance().getCurrentActivity(), user.userID, user.username,
					userHelper.getAccessToken(), extraInfo);
		}
	}

	/**
	 * The account is stored and the last login is saved, and ledouLoginAction later compares its
	 * input with this nickname.
	 */
	private void onUserGot(Account data) {
		post(new UserGotRunnable(this));
		Player player = data.player;		
		account = data;
		userHelper.saveLastLogin(player.nickname, player.id);
	}

	/**
	 * Password login from the dialog; the saved token is reused when the user leaves the
	 * remembered name and the masked password as they are.
	 */
	public void ledouLoginAction(LoginParams params) {
		// With a last nickname of "abc123", the input ("abc123", "******") reuses the token, while
		// ("abc123", "pass12") sends a password request.
		if (params.username.equals(userHelper.getLastLoginNickname()) && params.password.equals("******")) {
			loginDirectly(new DirectLoginCallback(this, params));
		} else {
			// Request type 0 carries login_name and login_password; PasswordLoginCallback handles
			// the reply.
			ApiRequest request = ApiRequestFactory.create(getApplicationContext(), 0);
			request.addParam("login_name", params.username);
			request.addParam("login_password", params.password);
			request.setCallback(new PasswordLoginCallback(this, params));
			request.send();
		}
	}

	/**
	 * One shared runnable, so resetLogin can cancel a retry still waiting before it posts a new
	 * one.
	 */
	private Runnable retryRunnable = new BackgroundLoginRunnable(this);

	/**
	 * Delay is 15 seconds times 2 to the power of the count: after resetLogin a failure makes the
	 * count 2 and waits 60 s, the next waits 120 s, and a fourth failure schedules nothing.
	 */
	final void retryBgLogin() {
		loginRetryCount++;
		if (loginRetryCount <= 3) {
			int exp = (int) Math.pow(2, loginRetryCount);
			int delay = Math.min(15 * exp, 3600);
			if (delay > 3600) {
				Log.i(TAG, "Login progress failed too many times, stop trying.");
			} else {
				if (LogConfig.DEBUG) Log.e(TAG, "background login times " + loginRetryCount + " and delay " + delay + " s");
				handler.postDelayed(retryRunnable, delay * 1000);
			}
		}
	}

	/**
	 * The flag is set before registering, so a repeated call does nothing; the receiver object is
	 * made once and reused.
	 */
	private void registNetworkReceiver() {
		if (!networkReceiverRegistered) {
			networkReceiverRegistered = true;
			if (networkReceiver == null) {
				networkReceiver = new NetworkChangeReceiver(this);
			}
			getApplicationContext().registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		}
	}

	/**
	 * Unregistering an unregistered receiver throws on Android, so the exception is swallowed; the
	 * receiver is nulled and a new one is made next time.
	 */
	private void unregisterNetworkReceiver() {
		networkReceiverRegistered = false;
		if (networkReceiver != null) {
			try {
				getApplicationContext().unregisterReceiver(networkReceiver);
			} catch (Exception e) {
				// Do nothing
			}
			networkReceiver = null;
		}
	}

	/*
	 * registerUser by user input nickName and password
	 */
	private void registerUser(String nickName, String password, String isDefaultNick, boolean isAuto, ServerCallback listener) {
		TaskExecutor.getExecutor().execute(new RegisterTask(this, isDefaultNick, nickName, password, listener));	
	}
	
	/**
	 * 自动登录
	 */
	final void backgroundLogin(PluginResultHandler2 listener, boolean isStart) {
		// Check token and fetch new one if neccessary
		if (isStart) {
			// A starting background login replaces the stored listener and starts watching
			// connectivity, so a lost network can bring a retry.
			backgroundLoginListener = listener;
			registNetworkReceiver();
		} else {
			// Queued handlers are answered only by onBackgroundLoginFinished or
			// onBackgroundLoginFailed, even when no request is started below.
			synchronized (pendingLock) {
				if(listener != null) pendingListeners.add(listener);
			}
		}
		// Nothing is sent while already authorized or while another background login runs.
		if (authorized) {
			Log.i(TAG,"Ignore background logging, user logged in already, ignoring.");
		} else if (loginInProcess) {
			Log.i(TAG,"Ignore background logging, a login process is already there.");
		} else {
			// The flag is set before the async work starts, so calls made meanwhile are skipped.
			notifyLoginProcessStatus(true);

			String access_token = userHelper.getAccessToken();
			String secret = userHelper.getTokenSecret();
			
			// A stored token is copied into SdkEnvironment before the account request, so that
			// request is sent with it. Without one, a new token is fetched.
			if (access_token != null && secret != null) {
				SdkEnvironment tokenHelper = SdkEnvironment.getInstance();
				tokenHelper.setAttribute("access_token", access_token);
				tokenHelper.setAttribute("token_secret", secret);
				tokenHelper.setAttribute("is_token_ready", Boolean.valueOf(true));
				getAccountInfo(backgroundLoginCallback, true);
			} else {
				// Without a saved token and secret, a new token is fetched and LoginResultHandler
				// takes over with the same isStart.
				TokenFetcher tokenFetcher = new TokenFetcher();
				LoginResultHandler loginResultHandler = new LoginResultHandler(this, isStart);
				tokenFetcher.fetch(getApplicationContext(), loginResultHandler);
			}
		}
	}

	/**
	 * Builds and shows the login dialog on the activity stored by login; the controller supplies
	 * the dialog's listener and type, then gets the dialog back.
	 */
	final void showLoginView() {
		LoginViewController controller = new LoginViewController(this);
		Activity activity = getActivity();
		LoginDialog dialog = new LoginDialog(activity, loginWays, this, controller.listener, controller.dialogType);
		controller.dialog = dialog;
		loginViews.add(dialog);
		dialog.setOnCancelListener(new DialogCancelListener(this));
		// show can throw, for example when the activity is already finishing; the error is only
		// printed.
		try {
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Nothing is posted for a null activity, so no loading bar appears.
	 */
	public void showLoadingBar(final Activity context) {
		if (context != null) {
			post(new ShowLoadingRunnable(this, context));
		}
	}

	public void closeLoadingBar() {
		post(new CloseLoadingRunnable(this));
	}

	List<Dialog> loadingDialogs = new ArrayList<Dialog>();

	@Override
	public String getString(String name) {
		return localResources.getString(name);
	}

	@Override
	public Drawable getDrawable(String name) {
		return localResources.getDrawable(name);
	}

	/**
	 * Checks run in order: logged in, then nickname, then password; the first failure answers the
	 * listener with ERROR and nothing is sent.
	 */
	@Override
	public void updateUser(String nickname, String new_password, String old_password, PluginResultHandler2 listener) {
		if (!isAuthorized()) {
			Log.w(TAG, "User not logged in, ignore updateUser");
			if (listener != null) {
				listener.onHandlePluginResult(new PluginResult2(PluginResult2.Status.ERROR, "not logged in"));
			}
			return;
		}
		// A letter followed by 5 to 31 letters or digits, so 6 to 32 characters in all: "a12345"
		// passes, while "1abcde" and "abc" fail.
		if (!nickname.matches("[a-zA-Z][a-zA-Z0-9]{5,31}")) {
			if (listener != null)
				listener.onHandlePluginResult(new PluginResult2(PluginResult2.Status.ERROR, getString("chat_modify_username_invalid")));
			return;
		}
		// The new password must be 6 to 32 characters long.
		if (new_password.length() < 6 || new_password.length() > 32) {
			if (listener != null)
				listener.onHandlePluginResult(new PluginResult2(PluginResult2.Status.ERROR, getString("chat_modify_password_invalid")));
			return;
		}
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("nickname", nickname);
		params.put("new_password", new_password);
		// old_password is sent only when given; type is always "2".
		if (!TextUtils.isEmpty(old_password)) {
			params.put("old_password", old_password);
		}
		params.put("type", "2");

		BindAccountCallback listener2 = new BindAccountCallback(this, nickname, listener);
		TaskExecutor.execute("POST", "account/update_security", params, 0X1101, null, listener2);
	}

	/**
	 * Short-circuits on authorized; both paths that set authorized call onUserGot first, so
	 * account is set by then.
	 */
	@Override
	public boolean hasUserPasswordSet() {
		return isAuthorized() && account.player != null && account.player.has_password;
	}

	/**
	 * Maps a key to an account or last-login value; an unknown or empty key gives null, and so
	 * does any exception, such as before any account is loaded.
	 */
	@Override
	public Object getExtendValue(String key) {
		try {
			if (!TextUtils.isEmpty(key)) {
				if (key.equals("GID")) {
					return getAccount().game.id;
				}
				if (key.equals("PID")) {
					return getAccount().player.id;
				}
				if (key.equals("NICK_NAME")) {
					return getAccount().player.nickname;
				}
				if (key.equals("LAST_LOGIN_NICK_NAME")) {
					return this.userHelper.getLastLoginNickname();
				}
				if (key.equals("LAST_LOGIN_USER_ID")) {
					return this.userHelper.getLastLoginUserId();
				}
				if ("PLAYER_PHONE_NUMBER".equals(key)) {
					return getAccount().player.phone;
				}
				if ("PLAYER_UDID".equals(key)) {
					return getAccount().player.current_device_udid;
				}
			}
		} catch (Exception e) {
		}
		return null;
	}

	public float getDensity() {
		return density;
	}

	/**
	 * Built lazily with the application context when no login call has set one.
	 */
	public UiTool getUiTool() {
		if (uiTool == null) {
			uiTool = new UiTool(context, this);
		}
		return uiTool;
	}

	/**
	 * With useCache, a non-empty cached account is parsed and passed to the listener at once on
	 * the calling thread, with no request, unless sns_domain is "true".
	 */
	private void getAccountInfo(final AccountListener listener, boolean showLoading, final boolean useCache) {
		if (useCache) {
			String cached = CacheManager.getInstance().get("account/basic_info");
			String snsDomain = SdkEnvironment.getInstance().getConfigValue("sns_domain");

			if (!"true".equalsIgnoreCase(snsDomain) && cached != null && cached.length() != 0) {
				Account account = new JsonMapper().fromJson(cached, Account.class);
				if (listener != null) {
					listener.onSuccess(account);
				}
				return;
			}
		}

		// Otherwise AccountInfoTask loads the account on the executor, with showLoading deciding
		// the loading bar.
		TaskExecutor.getExecutor().execute(new AccountInfoTask(this, showLoading, listener));
	}

	/**
	 * The public form always lets the cached account be used.
	 */
	public void getAccountInfo(AccountListener listener, boolean showLoading) {
		getAccountInfo(listener, showLoading, true);
	}

	public Account getAccount() {
		return account;
	}

	public ResourceManager getResourceLoader() {
		return resourceLoader;
	}

	public UserHelper getUserHelper() {
		return userHelper;
	}

	/**
	 * The token is saved through userHelper and also set in SdkEnvironment, with is_token_ready, for
	 * the request layer. The cached account of the previous token is dropped.
	 */
	public void saveToken(String access_token, String secret_token) {
		userHelper.saveToken(access_token, secret_token);
		CacheManager.getInstance().put("account/basic_info", null, 0);
		SdkEnvironment tokenHelper = SdkEnvironment.getInstance();
		tokenHelper.setAttribute("access_token", access_token);
		tokenHelper.setAttribute("token_secret", secret_token);
		tokenHelper.setAttribute("is_token_ready", Boolean.valueOf(true));
	}

	/**
	 * Null before any login call or after the activity has been collected.
	 */
	public Activity getActivity() {
		return activityRef == null ? null : activityRef.get();
	}

	/**
	 * Only the flag is set here; backgroundLogin reads it to skip a second login.
	 */
	public void notifyLoginProcessStatus(boolean inProcess) {
		if (LogConfig.DEBUG) Log.i(TAG, "set login in process " + inProcess);
		this.loginInProcess = inProcess;
	}

	public boolean isServerReachable() {
		return NetworkUtils.isNetworkAvailable(context);
	}

	/**
	 * Reuses the saved token to load the account, which can come from the cache; unlike
	 * backgroundLogin, a missing token is reported as an error instead of fetched.
	 */
	public void loginDirectly(AccountListener listener) {
		if (LogConfig.DEBUG) Log.i(TAG, "loginDirectly");

		String token = userHelper.getAccessToken();
		String secret = userHelper.getTokenSecret();
		// The token is put in SdkEnvironment first, so the account request is sent with it.
		if (token != null && secret != null) {
			SdkEnvironment tokenHelper = SdkEnvironment.getInstance();
			tokenHelper.setAttribute("access_token", token);
			tokenHelper.setAttribute("token_secret", secret);
			tokenHelper.setAttribute("is_token_ready", Boolean.valueOf(true));
			if (LogConfig.DEBUG) Log.d(TAG, "token and secret loaded");
			getAccountInfo(listener, true);
		} else {
			// The error has err_code -1 and the localized unmatched_username_pwd text.
			ServerError error = new ServerError();
			error.err_code  = -1;
			error.err_detail = getString("unmatched_username_pwd");
			if (listener != null) {
				listener.onError(error);
			}
		}
	}

	/**
	 * Stores the player and game ids in preferences and reports the login and resume to the
	 * tracker.
	 */
	private void onPlayerLoginTrack(String playerId, String gameId) {
		if (dlogSDKIsEnable()) {
			LogUtil.info(TAG, "onPlayerLoginTack" + " playerId:" + playerId + " gameId:" + gameId);
            // Each key is removed before it is put, so the stored value is always the newest id.
            PrefUtil.remove("skynet_sdk_user_id_cache");
            PrefUtil.put("skynet_sdk_user_id_cache", playerId);
            PrefUtil.remove("skynet_sdk_game_id_cache");
            PrefUtil.put("skynet_sdk_game_id_cache", gameId);

	        RequestVo userVo = new RequestVo();
	        userVo.setvUsersid(playerId);
	        userVo.setvGameId(gameId);
			CalbeDexV2API.PlayerLogin(userVo);
			CalbeDexV2API.onResume(SdkEnvironment.getInstance().getCurrentActivity());
		}
    }

    /**
     * Probes for the tracker class without initializing it; catching Throwable makes a failure to
     * link count as absent too.
     */
    private boolean dlogSDKIsEnable(){
    	boolean isDlogJarExit = true;

		try {
			Class.forName("com.calbedex.v2.CalbeDexV2API", false, UserPlugin.class.getClassLoader());
		} catch (Throwable e) {
			isDlogJarExit = false;
			LogUtil.d(TAG, "dlog jar is no found!");
		}
		return isDlogJarExit;
    }

	/**
	 * A first login is sent as a register event; any other login starts a session and runs
	 * onPlayerLoginTrack. A non-numeric player id throws on parsing, so nothing is sent.
	 */
	final void setTrackEvent(Account data, boolean isFirstLogin) {
		try {
			Integer userId = Integer.valueOf(data.player.id);
			if (!isFirstLogin) {
				CalbeDexAPI.onSessionStartEvent(userId);
				onPlayerLoginTrack(data.player.id, data.game.id);
			} else {
				CalbeDexAPI.onRegisterEvent(userId);
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Reads from the private dgc_basic_config preferences and returns null for a missing key; it
	 * needs the context set in onInitialize.
	 */
	public String getBasicConfigString(String key) {
        return context.getSharedPreferences("dgc_basic_config", Context.MODE_PRIVATE).getString(key, null);
    }

	/**
	 * Static monitor guarding pendingListeners.
	 */
	static byte[] pendingLock = new byte[0];

	/**
	 * One shared callback for every background account request that uses a saved token.
	 */
	AccountListener backgroundLoginCallback = new BackgroundLoginCallback(this);

	/**
	 * Starts the retry cycle over: the count is set to 1, any waiting retry is cancelled and an
	 * attempt is posted at once.
	 */
	public final void resetLogin() {
		loginRetryCount = 1;
		if (LogConfig.DEBUG) Log.i(TAG, "reset login");
		handler.removeCallbacks(retryRunnable);
		post(retryRunnable);
	}

	/**
	 * Reads and decrypts the user-info cache file with the SDK secret key; it returns null when
	 * storage is not readable, the file cannot be created, or a read fails.
	 */
	@Override
	public String readUserInfoFromLocalDisk(final Context context) {
        String userInfo = null;
        if (NetworkUtils.isExternalStorageReadable(context)) {
            File cacheDirFile = new File(LogConfig.CACHE_PATH);
            // A missing folder or file is created, so a first read finds an empty file instead of
            // failing.
            if (!cacheDirFile.exists()) {
                cacheDirFile.mkdirs();
            }
            String cacheFilePath = LogConfig.CACHE_PATH + "cache" + ".data";
            File cacheDataFile = new File(cacheFilePath);
            if (!cacheDataFile.exists()) {
                try {
                    cacheDataFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            /** read data file */
            FileInputStream inputStream = null;
            byte[] buffer;
            try {
                // The file length only sizes the buffer; the loop reads until end of stream.
                int length = (int) cacheDataFile.length();
                inputStream = new FileInputStream(cacheDataFile);
                ByteArrayOutputStream baos = new ByteArrayOutputStream(length);
                buffer = new byte[1024];
                int count = 0;
                while (true) {
                    int rc = inputStream.read(buffer);
                    if (rc == -1)
                        break;
                    baos.write(buffer, 0, rc);
                    count += rc;
                }
                String data = baos.toString("UTF-8");
                userInfo = new CipherUtil(SdkEnvironment.getInstance().getSecretKey()).decrypt(data);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return userInfo;
    }

	/**
	 * Encrypts the content with the SDK secret key and writes it over the whole cache file; it
	 * returns true only after the write and flush succeed.
	 */
	@Override
	public boolean writeUserInfoToLocalDisk(final Context context, final String content) {
        boolean isWriteSucc = false;
        if (NetworkUtils.isExternalStorageWritable(context)) {
            File cacheDirFile = new File(LogConfig.CACHE_PATH);
            if (!cacheDirFile.exists()) {
                cacheDirFile.mkdirs();
            }
            String cacheFilePath = LogConfig.CACHE_PATH + "cache" + ".data";
            File cacheDataFile = new File(cacheFilePath);
            if (!cacheDataFile.exists()) {
                try {
                    cacheDataFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
            }

            /** write data file */
            FileOutputStream outputStream = null;
            try {
                String enContent = new CipherUtil(SdkEnvironment.getInstance().getSecretKey()).encrypt(content);
                // Opened without append, so the stream truncates the file and the previous content
                // is replaced.
                outputStream = new FileOutputStream(cacheDataFile);
                outputStream.write(enContent.getBytes("UTF-8"));
                outputStream.flush();
                isWriteSucc = true;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return isWriteSucc;
    }

    /**
     * True only when the current token equals the token stored for type 1; if either is null, the
     * result is false.
     */
    @Override
    public boolean isPhoneLoginSuccessd(){
    	UserHelper helper = getUserHelper();
    	boolean retBool = false;
    	String currentToken = helper.getAccessToken();
    	String phoneLoginToken = helper.getAccessTokenForType(1);
    	
    	if(phoneLoginToken != null && currentToken != null && currentToken.equals(phoneLoginToken)){
    		retBool = true;
    	}	
		return retBool;
	}

	/**
	 * Receives an account load's result; on the cached path onSuccess runs before getAccountInfo
	 * returns.
	 */
	public interface AccountListener {
		void onError(ServerError error);

		void onSuccess(Account account);
	}
	
}
