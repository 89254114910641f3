/*
 * Decides whether and when notices are shown, as a single plugin instance. loadNotice fetches the
 * notice list from the server and keeps it in CacheManager under one key; showNotice and
 * getNoticeContent read that cache. showNotice clears the cache when the player changes and queues
 * itself in loadingHelper while a request runs. Per-player settings, such as never-display flags
 * and the stamps the filter uses, live in NoticeConfig, which keeps every player's map in memory
 * and writes them all to one serialized file on save. ShowNoticeCallback, NoticeFilterCallback and
 * NoticeDialogCallback carry load results back into this class.
 */
package com.dornero.android.notice;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.s1.data.json.JsonMapper;
import com.s1.lib.internal.SdkEnvironment;
import com.s1.lib.internal.CacheManager;
import com.privebex.lib.internal.TaskExecutor;
import com.privebex.lib.internal.TaskPoller;
import com.s1.lib.internal.ResourceManager;
import com.s1.lib.plugin.Plugin;
import com.s1.lib.plugin.PluginManager;
import com.s1.lib.plugin.PluginResult2;
import com.s1.lib.plugin.PluginResultHandler2;
import com.s1.lib.plugin.interfaces.NoticeInterface;
import com.s1.lib.plugin.leisure.interfaces.UserInterface;
import com.s1.lib.plugin.leisure.interfaces.VipInterface;
import com.s1.lib.utils.NetworkUtils;
import com.privebex.lib.util.LogUtil;
import com.dornero.android.notice.bean.NoticeContent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Created lazily by getInstance; the constructor loads the notice string and drawable resources
 * and reads the settings file for whoever is logged in at that moment.
 */
public class NoticePlugin extends Plugin implements NoticeInterface {
	private final static String TAG = "NoticePlugin";
	private static NoticePlugin instance;
	private static byte[] lock = new byte[0];
	/**
	 * NoticeFilterCallback reads and writes this directly.
	 */
	NoticeConfig noticeCfg;
	/**
	 * Holds showNotice calls made while a list request is in flight; NoticeListCallback flushes
	 * it.
	 */
	TaskPoller loadingHelper;
	private SdkEnvironment settings;
	private ResourceManager resourceManager;
	private String playerId;
	/**
	 * True from the start of a server request until NoticeListCallback gets a reply or an error,
	 * so showNotice queues instead of loading twice.
	 */
	boolean loading = false;
	/**
	 * Player whose list is cached; null at first, so the first showNotice always clears the cache.
	 */
	private String lastPlayerId;

	private NoticePlugin() {
		Context context = SdkEnvironment.getInstance().getContext();
		this.resourceManager = new ResourceManager(context);
		resourceManager.addResources("skynet/notice", "string",
				new String[] { "values.xml" });
		resourceManager.addResources("skynet/notice", new String[] { "drawable" });
		resourceManager.load();
		this.settings = SdkEnvironment.getInstance(context);
		noticeCfg = new NoticeConfig(context);
		loadingHelper = new TaskPoller();
	}

	// Delay in seconds from the settings, 5 seconds when missing or invalid
	private long getDelayedTime() {
		// A setting of "3" gives 3 * 1000 = 3000 ms; parseLong throws on null or non-numeric text,
		// and the empty catch keeps this default.
		long delayTime = 5 * 1000;
		String time = this.settings.getConfigValue("delayedNotice");

		try {
			delayTime = Long.parseLong(time) * 1000;

		} catch (Exception e) {
		}

		return delayTime;
	}

	public static NoticePlugin getInstance() {
		if (instance == null) {
			synchronized (lock) {
				instance = new NoticePlugin();
			}
		}
		return instance;
	}

	/**
	 * Checks the cached list in CacheManager, which showNotice and getNoticeContent clear and
	 * loadNotice fills.
	 */
	private boolean isReady() {
		return CacheManager.getInstance().get("casual_notice/list") != null;
	}

	private void loadNotice(final PluginResultHandler2 callback) {
		String json = CacheManager.getInstance().get("casual_notice/list");
		// An absent or empty cache starts a request; otherwise the callback is told OK at once and
		// reads the cached text itself.
		if ((json == null) || (json.length() == 0)) {
			loading = true;
			Map params = new HashMap();
			params.put("channel_id", SdkEnvironment.getInstance().getChannelId());
			params.put("nudid", NetworkUtils.getNudid(this.getApplicationContext()));
			params.put(
					"sim_type",
					NetworkUtils.getSimCardType(SdkEnvironment.getInstance().getContext()));

			try {
				// A failure getting the vip plugin or its id, or a null isVipSupported setting, is
				// swallowed, and the request goes out without the vip parameters.
				VipInterface vip = (VipInterface) (PluginManager
						.getInstance(this.getApplicationContext())).getPlugin("vip");
				int vid = (Integer) vip.getVipId();

				String isVipSupported = SdkEnvironment.getInstance().getConfigValue("isVipSupported");
				// html format and vid are added only for a nonzero vip id when the setting is
				// exactly "true".
				if ((vid != 0)
						&& (isVipSupported.equals("true"))) {

					params.put("format", "html");
					params.put("vid", vid);
				}

			} catch (Exception e) {
			}
			// The reply arrives in NoticeListCallback, which caches it and then passes OK or ERROR
			// to the callback.
			TaskExecutor.execute("GET", "casual_notice/list", params, 257, null,
					new NoticeListCallback(this, callback));
		} else {
			if (callback != null) {
				callback.onHandlePluginResult(new PluginResult2(PluginResult2.Status.OK));
			}
		}
	}

	
	/**
	 * Parses the cached list and returns a new list of its notices; with showFlag false, notices
	 * this player flagged never-display are left out. An empty cache or a parse failure gives an
	 * empty list. Stored entries for notices no longer listed are removed from the in-memory map,
	 * and the file changes only on a later save.
	 */
	public List<NoticeContent.Notice> getNoticeContent(boolean showFlag) {
		NoticeContent noticeContent;
		List noticeList = null;
		String json = CacheManager.getInstance().get("casual_notice/list");

		if (TextUtils.isEmpty(json)) {
			CacheManager.getInstance().put("casual_notice/list", null, 0L);
			noticeList = new ArrayList();
		} else {
			try {

				JsonMapper mapper = new JsonMapper();
				noticeContent = mapper.fromJson(json,
						NoticeContent.class);
				// A copy, so removals below leave noticeContent.result intact for the inner loop.
				noticeList = new ArrayList(noticeContent.result);

				// Stored entries whose notice is no longer listed are dropped; a listed notice keeps
				// its once-a-day stamp "<id>_p".
				for (String nid : new ArrayList<String>(this.noticeCfg.getPlayerCfg().keySet())) {
					// Keys are walked over a copy because remove below changes the map during the
					// loop.
					boolean isExist = false;
					for (NoticeContent.Notice notice : noticeContent.result) {
						if (nid.equals(notice.id) || nid.equals(notice.id + "_p")) {
							isExist = true;
							// neverDisplay is set only for notices that have a stored entry; the
							// others keep their parsed value.
							notice.neverDisplay = noticeCfg.getBoolean(notice.id);
							if ((!showFlag) && (notice.neverDisplay)) {
								noticeList.remove(notice);
							}
							break;
						}
					}
					// With stored keys "7", "7_p" and "9" and only notice 7 listed, "7" and "7_p"
					// stay and "9" is removed.
					if (!(isExist)) {
						this.noticeCfg.remove(nid);
					}
				}
			} catch (Exception e) {
				// After a parse failure noticeList may still be null, and the check below turns
				// that into an empty list.
				Log.e(TAG, json);
				e.printStackTrace();
			}
			if (noticeList == null) {
				noticeList = new ArrayList();
			}
		}
		return noticeList;
	}

	@Override
	public void getNoticeContent(PluginResultHandler2 callback) {
		// The filter keeps its stamps per player: bind the config to the player now logged in.
		playerId = String.valueOf(((UserInterface) (PluginManager
				.getInstance(((Context) (null)))).getPlugin("user")).getExtendValue("PID"));
		// NoticeConfig reads the outer playerId field, so the assignment above decides which
		// player's map this selects and which entry save writes.
		this.noticeCfg.getPlayerCfg();
		loadNotice(new NoticeFilterCallback(this, callback));
	}

	public ResourceManager getResourceManager() {
		return this.resourceManager;
	}

	@Override
	public void onInitialize(Context context) {

	}

	/**
	 * In memory only until saveNoticeCfg writes the file.
	 */
	public void putNoticeCfg(String id, boolean flag) {
		this.noticeCfg.putBoolean(id, flag);
	}

	public void saveNoticeCfg() {
		this.noticeCfg.save();
	}

	@Override
	public void showNotice(Boolean showFlag, PluginResultHandler2 callback) {
		playerId = String.valueOf(((UserInterface) (PluginManager
				.getInstance(((Context) (null)))).getPlugin("user")).getExtendValue("PID"));

		// A different player invalidates the cached notice list
		if (!playerId.equals(this.lastPlayerId)) {
			this.lastPlayerId = playerId;
			CacheManager.getInstance().put("casual_notice/list", null, 0L);
		}

		// With no list and no request running, this loads; ShowNoticeCallback then calls
		// showNotice again, which takes the else branch once the cache holds the list.
		if ((!isReady()) && (!this.loading)) {
			loadNotice(new ShowNoticeCallback(this, showFlag, callback));
		}

		else {
			if (this.loading) {
				// Repeat this call once the running request has finished
				loadingHelper.enqueue(getClass(), this, "showNotice",
						new Class[] { Boolean.class,
								PluginResultHandler2.class }, new Object[] {
								showFlag, callback });
			} else if ((getNoticeContent((showFlag).booleanValue()).size() == 0)
					&& (!showFlag)) {
				// An automatic call (showFlag false) with nothing to show ends with CANCEL; a
				// forced call goes on to ShowNoticeTask even when the list is empty.
				if (callback != null) {
					callback.onHandlePluginResult(new PluginResult2(
							PluginResult2.Status.CANCEL));
				}

			} else {

				// An automatic display waits for the configured delay; a forced one is posted with
				// no delay.
				long delayTime = getDelayedTime();

				if ((showFlag)) {
					delayTime = 0;
				}
				mainHandler.postDelayed(new ShowNoticeTask(this, callback, showFlag),
						delayTime);
			}
		}
	}

	@Override
	public void showNoticeDialog(final Activity activity, final PluginResultHandler2 callback) {
		// Goes through the filtered load, so the once-a-day and once-ever stamps are updated
		// before NoticeDialogCallback decides whether to show the dialog.
		getNoticeContent(new NoticeDialogCallback(this, activity, callback));
	}

	// Per-player notice settings kept in a file, keyed by player id
	final class NoticeConfig {
		private final String cfgFileName;
		private File cfgFile;
		/**
		 * Player id maps to notice id, which maps to an Integer, nonzero once a once-ever notice
		 * was listed or the notice is flagged never-display (ids ending in "_p" hold a weekday).
		 */
		private Map<String, Map<String, Object>> cfgCache;
		/**
		 * The current player's map, taken from cfgCache or newly created and not yet in it; save
		 * puts it back under playerId.
		 */
		private Map<String, Object> playerCfg;

		public NoticeConfig(Context context) {
			cfgFileName = "notice_cfg";
			cfgFile = context.getFileStreamPath(cfgFileName);
			// The whole file is read once; later lookups use cfgCache.
			this.cfgCache = readCfgFromFile();
			playerId = String.valueOf(((UserInterface) (PluginManager
					.getInstance(((Context) (null)))).getPlugin("user")).getExtendValue("PID"));
			this.playerCfg = this.cfgCache.get(playerId);
			if (this.playerCfg == null) {
				this.playerCfg = new HashMap();
			}

		}

		private Map<String, Map<String, Object>> readCfgFromFile() {
			// Null when the file is absent or unreadable, which yields an empty map; the cast
			// assumes the file holds the map that save wrote.
			Map cfg = (Map) ObjectFileStore.readObjectFile(this.cfgFile);
			if (cfg == null) {
				cfg = new HashMap();
			}
			return cfg;
		}

		final void putInt(String nid, int count) {
			this.playerCfg.put(nid, count);
		}

		/**
		 * True stores 1, false removes the key.
		 */
		final void putBoolean(String nid, boolean value) {
			if (value) {
				this.playerCfg.put(nid, 1);
			} else {
				this.playerCfg.remove(nid);
			}
		}

		final boolean save() {
			// Stores the current map under the outer playerId first, then rewrites the whole file
			// with every player's map.
			this.cfgCache.put(playerId, playerCfg);
			return ObjectFileStore.writeObjectFile(this.cfgCache, this.cfgFile);
		}

		final boolean getBoolean(String nid) {
			return getInt(nid) != 0;
		}

		final int getInt(String nid) {
			Object object = this.playerCfg.get(nid);
			if (object != null) {
				// putInt and putBoolean store Integer values, so the cast holds for entries
				// written by this class.
				return (Integer) object;
			}
			return 0;
		}

		final Map<String, ?> getPlayerCfg() {
			LogUtil.d(TAG, "playerId:" + playerId);
			// Rebinds to playerId's stored map; a player with none gets a fresh map that enters
			// cfgCache only on save.
			this.playerCfg = this.cfgCache.get(playerId);
			if (this.playerCfg == null) {
				this.playerCfg = new HashMap();
			}
			return this.playerCfg;
		}

		final void remove(String nid) {
			this.playerCfg.remove(nid);

		}

	}

	/**
	 * Java serialization helpers: each method logs a failure and returns null or false instead of
	 * throwing.
	 */
	static final class ObjectFileStore {

		public static Object readObjectFile(File objFile) {
			Object object=null;
			ObjectInputStream ois=null;
			FileInputStream fis=null;
			try {
				 fis = new FileInputStream(objFile);
				 ois = new ObjectInputStream(fis);
				object = ois.readObject();
			} catch (Exception e) {
				Log.e(TAG, "can`t read file:" + objFile.getAbsolutePath());
			} finally {
				try {
					if (ois != null) {
						ois.close();
					}
					if (fis != null) {
						fis.close();
					}
				} catch (Exception e) {
				}
			}
			return object;
		}

		public static boolean writeObjectFile(Object object, File objFile) {
			boolean isSuccess = false;
			ObjectOutputStream oos = null;
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(objFile);
			    oos = new ObjectOutputStream(fos);
				// Everything the object holds must be Serializable; the HashMap, String and
				// Integer values written here are.
				oos.writeObject(object);
				isSuccess = true;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (oos != null) {
						// Closing the object stream first flushes its buffered bytes into fos
						// before fos is closed.
						oos.close();
					}
					if (fos != null) {
						fos.close();
					}
				} catch (Exception e) {
				}
			}
			return isSuccess;
		}

	}

}
