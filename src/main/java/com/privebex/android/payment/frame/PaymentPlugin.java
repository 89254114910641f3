/*
 * Acts as the single shared payment front end. It loads method, resource, database, item and
 * givens state when initialized, then handles one purchase at a time. purchaseProduct sets
 * payFinished to false, stores the caller's handler in purchaseQueue under a new transaction id,
 * picks one method or the pay list, and starts PriveBexActivity. onTransactionFinished later takes
 * that handler back by id; on success it records the amount and marks the item owned, then sets
 * payFinished to true again. onInitialize creates the managers, queue and database that nearly
 * every other method dereferences, so it must run first.
 */
package com.privebex.android.payment.frame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.privebex.android.payment.frame.bean.Item;
import com.privebex.android.payment.frame.bean.Product;
import com.privebex.android.payment.frame.stats.Analytics;
import com.privebex.android.payment.frame.stats.Initializer;
import com.privebex.android.payment.frame.stats.SmsStats;
import com.privebex.android.payment.frame.ui.PriveBexActivity;
import com.privebex.lib.bean.PaymentMethod;
import com.privebex.lib.config.LogConfig;
import com.privebex.lib.db.LocalDatabase;
import com.s1.lib.internal.ResourceManager;
import com.s1.lib.internal.SdkEnvironment;
import com.privebex.lib.internal.TaskExecutor;
import com.privebex.lib.plugin.PluginInfo;
import com.s1.lib.plugin.PluginManager;
import com.privebex.lib.plugin.PluginResult;
import com.privebex.lib.plugin.PluginResultHandler;
import com.privebex.lib.plugin.interfaces.CmccPaymentInterface;
import com.privebex.lib.plugin.interfaces.DynamicPaymentPlugin;
import com.s1.lib.plugin.leisure.interfaces.OnAppInitListener;
import com.privebex.lib.plugin.interfaces.OnPauseListener;
import com.privebex.lib.plugin.interfaces.OnResumeListener;
import com.privebex.lib.plugin.interfaces.PaymentFrameAbstract;
import com.s1.lib.plugin.interfaces.PluginInterface;
import com.privebex.lib.util.FileUtils;
import com.privebex.lib.util.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;

public class PaymentPlugin extends PaymentFrameAbstract implements OnAppInitListener
{
	/**
	 * Equal to SHOW_TYPE_DIRECT. purchaseProduct starts from it and switches to SHOW_TYPE_PAY_LIST
	 * only when the item allows a pay list and either its payConfig is empty or no method is
	 * marked for the list.
	 */
	private static final int DEFAULT_SHOW_TYPE = 1;
	public static final int SHOW_TYPE_DIRECT = 1;
	public static final int SHOW_TYPE_PAY_LIST = 2;
	public static final int STATUS_SELECTED = 1;
	public static final int STATUS_LIST_EMPTY = 2;
	public static final String KEY_LAST_PAYMENT_PRICE = "last_payment_price";
	public static final String KEY_LAST_METHOD_ID = "last_method_id";
	/**
	 * Zero-length array used only as the monitor for the lazy creation in getInstance.
	 */
	private static final byte[] INSTANCE_LOCK = new byte[0];
	private static final String LOG_TAG = "PaymentPlugin";
	private static PaymentPlugin instance;
	/**
	 * Sentinel that onTransactionFinished treats specially on non-OK results. It is negative,
	 * while enqueuePurchase hands out ids counting up from 10001.
	 */
	public static final int NO_TRANSACTION_ID = -211901085;
	/**
	 * Static, so ids keep rising for the life of the class rather than per instance. The first
	 * enqueuePurchase call returns 10001.
	 */
	private static int transactionCounter = 10000;
	private ResourceManager resourceStore;
	private LocalDatabase localDatabase;
	private PurchaseQueue purchaseQueue;
	private ItemManager itemManager;
	private MethodManager methodManager;
	private GivensSyncer givensSyncer;
	/**
	 * Extra string from the latest purchaseProduct call that passed every check.
	 * onTransactionFinished copies it into order details as "extral_info", or copies "" when it is
	 * null.
	 */
	private String extraInfo;
	/**
	 * Only stored through setCharegeOnce and returned by getChargeOnce; nothing else in this class
	 * reads it.
	 */
	private boolean chargeOnce=true;
	/**
	 * True when no purchase is in progress. purchaseProduct refuses to start while it is false.
	 * Every early return in purchaseProduct and both branches of onTransactionFinished set it back
	 * to true.
	 */
	private boolean payFinished=true;

	private PaymentPlugin()
	{
	}
	
	/**
	 * Synchronized so concurrent callers get distinct ids: 10001, then 10002, and so on. The
	 * handler is stored under the id before the activity starts, so the result path can find it by
	 * that id.
	 */
	private synchronized int enqueuePurchase(String identifier,PluginResultHandler handler)
	{
		int transactionId=transactionCounter+1;
		transactionCounter = transactionId;
		purchaseQueue.enqueue(transactionId,identifier,handler);
		return transactionId;
	}

	/**
	 * Creates the instance on first use, checking again inside the lock so two racing threads do
	 * not both construct one.
	 */
	public static PaymentPlugin getInstance()
	{
		if(null==instance)
		{
			synchronized(INSTANCE_LOCK)
			{
				if(null==instance)
				{
					instance=new PaymentPlugin();
				}
			}
		}
		return instance;
	}
	/**
	 * Merges the pairs from readPayVersion into the "p_meta" map kept in SdkEnvironment, creating
	 * the map when absent. File keys overwrite existing entries with the same name, and the map is
	 * stored back under the same key.
	 */
	private void initRequestPayMate()
	{ 
		Map map = readPayVersion(SdkEnvironment.getInstance().getContext());
		Map meta = (Map)SdkEnvironment.getInstance().getAttribute("p_meta");
		if(null==meta)
		{
			meta = new HashMap();
		
		}
		meta.putAll(map);
		SdkEnvironment.getInstance().setAttribute("p_meta",meta);
	}
	
	/**
	 * Calls a static onApplicationCreate(Context) on each of three carrier plugin classes by
	 * reflection. Each call has its own try, so a missing class or a failing call is printed and
	 * the next one still runs.
	 */
	public static void onApplicationCreate(Context context)
	{
		try
		{
			Class.forName("com.privebex.android.payment.sms.UnicomPlugin").getDeclaredMethod("onApplicationCreate", new Class[] { Context.class }).invoke(null, new Object[] { context });
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
		try
		{
			Class.forName("com.privebex.android.payment.cu.net.UnicomOnlinePlugin").getDeclaredMethod("onApplicationCreate", new Class[] { Context.class }).invoke(null, new Object[] { context });
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
		try
		{
			Class.forName("com.privebex.android.payment.cm.CmccPlugin").getDeclaredMethod("onApplicationCreate", new Class[] { Context.class }).invoke(null, new Object[] { context });
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
	}
	
		/**
		 * Reads the asset as a JSON array of Base64 chunks, decrypts each chunk with the
		 * configured "publicKey", joins them, URL-decodes the result and parses it as Java
		 * properties. Any exception in that path falls back to parsing the raw asset text as
		 * properties. Values go through String.valueOf, and an empty asset or two failed parses
		 * gives an empty map.
		 */
		private Map<String, String> readPayVersion(Context activity) {
			SdkEnvironment configReader = SdkEnvironment.getInstance(activity);
			String temp = com.privebex.lib.util.FileUtils
					.readAsset(activity, "privebex/payment/payVersion_config.dat");
			Map<String, String> hashMap = new HashMap<String, String>();
			if (!temp.equals("")) {
				try {
					JSONArray jSONArray = new JSONArray(temp);
					// RSA秘钥
					String publicKey = configReader.getConfigValue("publicKey");
					// Chunks are decrypted separately and concatenated in array order, so the
					// joined text is only meaningful once every chunk is appended.
					StringBuilder stringBuilder = new StringBuilder(2048);
					java.util.Base64.Decoder decoder = java.util.Base64.getDecoder();
					for (int i = 0, size = jSONArray.length(); i < size; i++)// 遍历数组
					{
						byte[] bst = decoder.decode(jSONArray.getString(i));// 切割的字符串解码为字节数组
						byte[] decryptedBytes = com.privebex.lib.util.Crypto.decrypt(
								bst, publicKey);
						String decryptedString = new String(decryptedBytes);
						stringBuilder.append(decryptedString);// 拼接解密后的字符串
					}
					// The single-argument decode uses the platform default charset.
					String decoded = URLDecoder.decode(stringBuilder.toString());
					if (com.privebex.lib.config.LogConfig.DEBUG)
						Log.i("RSA", "privebex/payVersion_config.dat: " + decoded);
					ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
							decoded.getBytes());
					Properties properties = new Properties();
					properties.load(byteArrayInputStream);
					for (Object object : properties.keySet()) {
						String objString = String.valueOf(object);
						String value = String.valueOf(properties.get(objString));
						hashMap.put(objString, value);
					}
				} catch (Exception e) {
					// not encrypted: read the file as plain properties
					try {
						ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
								temp.getBytes());
						Properties properties = new Properties();
						properties.load(byteArrayInputStream);
						for (Object object : properties.keySet()) {
							String objString = String.valueOf(object);
							String value = String.valueOf(properties
									.get(objString));
							hashMap.put(objString, value);
						}
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			}
			return hashMap;
		}
	/**
	 * Sends the help version stored in the app file "pay_help_version" to the
	 * "paymentprofile/help" endpoint, and HelpCallback handles the reply. An empty file or a
	 * non-integer value becomes "1": "12" is sent as-is, while "abc" becomes "1".
	 */
	private void requestHelpContent()
	{
		Context context = getApplicationContext();
		File versionFile = context.getFileStreamPath("pay_help_version");
		String version = FileUtils.readFile(versionFile);
		if (!TextUtils.isEmpty(version))
		{
			try
			{
				// The parsed number is discarded; this only validates that the text is an integer.
				Integer.parseInt(version);
			}
			catch (Exception e)
			{
				if (LogConfig.DEBUG)
					e.printStackTrace();
				version = "1";
			}
		}
		else
		{
			version = "1";
		}
		HashMap params = new HashMap();
		params.put("version", version);
		params.put("auth_game_type", SdkEnvironment.getInstance().getConfigValue("game_type"));
		params.put("cli_ver", SdkEnvironment.getInstance().getConfigValue("sdk_version"));
		TaskExecutor.execute("GET", "paymentprofile/help", params, 1048832, null, new HelpCallback(this, context));
	}
	public Item findItemByIdentifier(String identifier)
	{
		return itemManager.findByIdentifier(identifier);
	}
	
	public Item findItemByIndex(int index)
	{
		return itemManager.findByIndex(index);
	}
	
	public Item findItemByProductType(int productType)
	{
		return itemManager.findByProductType(productType);
	}
	
	public boolean getChargeOnce() {
		return chargeOnce;
	}

	public String getCurrentGivensId()
	{
		return givensSyncer.getGivensId();
	}
	
	@Override
	public String getGivensForProduct(String productId)
	{
		return givensSyncer.getGivensForProduct(productId);
	}

	@Override
	public void getGivensListForProduct(PluginResultHandler handler)
	{
		givensSyncer.getGivensListForProduct(handler);
	}
	
	public LocalDatabase getDatabase()
	{
		return localDatabase;
	}
	
	/**
	 * Prefers a downloaded "pay_help.html" in the app's files directory over the bundled asset. If
	 * the asset cannot be read, the failure is swallowed and "" is returned.
	 */
	public String getHelpContent()
	{
		File helpFile = getApplicationContext().getFileStreamPath("pay_help.html");
		if (helpFile.exists())
			return FileUtils.readFile(helpFile);
		String content = "";
		try
		{
			content = FileUtils.readStream(getApplicationContext().getAssets().open("privebex/payment/pay_help.html"), "UTF-8");
		}
		catch (Exception e)
		{
		}
		return content;
	}
	
	public ArrayList<Item> getItems()
	{
		return itemManager.getAll();
	}
	
	public PaymentMethod getMethod(int methodId)
	{
		return methodManager.getMethod(methodId);
	}
	
	public ArrayList<PaymentMethod> getMethods()
	{
		return methodManager.getMethods();
	}
	
	@Override
	public Map<String, Object> getPayConfig(int methodId)
	{
		// Always reads the first item's payConfig, whatever the method. Returns an empty map,
		// never null. If that item has a payConfig, methodId must name a known method or
		// payConfigKey is read from null.
		Map<String, Object> config = null;
		PaymentMethod method = getMethod(methodId);
		Item item = findItemByIndex(0);
		if (item != null) {
			if (item.payConfig != null)
			{
				config = item.payConfig.get(method.payConfigKey);
			}
		}
		if (config == null)
			config = new HashMap<String, Object>();
		return config;
	}
	
	@Override
	public String getPredictPayment()
	{
		return getPredictPayment(null);
	}
	
	/**
	 * Selects a method the same way purchaseProduct does and returns it as
	 * {'method_id':'…','name':'…'} using the method's description. Returns "" when there is no
	 * item, no usable method, or, for pay-list items, no payConfig or no method marked for the
	 * list.
	 */
	@Override
	public String getPredictPayment(String productId)
	{
		LogUtil.log("PaymentPlugin", "getPredictPaymentId");
		Item item;
		// A null or empty productId falls back to the first item.
		if (TextUtils.isEmpty(productId))
		{
			item = findItemByIndex(0);
		} else {
			item = findItemByIdentifier(productId);
		}
		if (item == null) {
			LogUtil.log("PaymentPlugin", "Item is empty");
			return "";
		}
		ArrayList<PaymentMethod> list = new MethodsSyncer(item).list();
		int methodCount = list.size();
		if (0 == methodCount) {
			LogUtil.log("PaymentPlugin", "getSupportedMethods is 0");
			return "";
		}
		PaymentMethod method;
		if (item.allowPayList) {
			if (item.payConfig == null || item.payConfig.size() == 0) {
				LogUtil.log("PaymentPlugin", "payConfig is empty");
				return "";
			}
			//选出需要在支付列表显示的
			ArrayList<PaymentMethod> supportList = new ArrayList<PaymentMethod>();
			for (PaymentMethod pm : list) {
				if (pm.showIfPayListAllowed) {
					supportList.add(pm);
				}
			}

			if(supportList.isEmpty()){
				LogUtil.log("PaymentPlugin", "showIfPayListAllowed is empty");
				return "";
			}
			//获取最高优先级方式
			method=supportList.get(0);
			// The comparison is strict, so ties keep the earlier method. Priorities 3, 5, 5 pick
			// the second method.
			for (int i = 1; i < supportList.size(); i++) {
				PaymentMethod pm = supportList.get(i);
				if (method.priority < pm.priority) {
					method = pm;
				}
			}
			if (LogConfig.DEBUG) {
				Log.i("PaymentPlugin", "enter pay...methodId="
						+ method.methodId);
				Log.i("PaymentPlugin", "enter pay...method->plugin="
						+ method.pluginName);
			}
		} else {
			
			method = list.get(0);
			for (int i = 1; i < methodCount; i++) {
				PaymentMethod pm = list.get(i);
				if (method.priority < pm.priority) {
					method = pm;
				}
			}
			if (LogConfig.DEBUG) {
				Log.i("PaymentPlugin", "enter pay...methodId="
						+ method.methodId);
				Log.i("PaymentPlugin", "enter pay...method->plugin="
						+ method.pluginName);
			}
			
		}
		
		if (method != null) {
			
			return "{'method_id':'"+method.methodId+"','name':'"+method.description+"'}";
		} else{
			
			LogUtil.log("PaymentPlugin", "curPm is 0");
			return "";
		}
	}
	
	/**
	 * Reports a result built from the item's Product, or an ERROR result when the item or its
	 * product is missing. A null handler receives nothing.
	 */
	@Override
	public void getProductInfoByIdentifier(String productId, PluginResultHandler handler)
	{
		Item item = findItemByIdentifier(productId);
		Product product = item != null ? item.product : null;
		PluginResult result;
		if (product != null)
			result = PluginResult.from(product);
		else
			result = new PluginResult(PluginResult.Status.ERROR, "getProductInfoByIdentifier is error");
		if (handler != null)
			handler.onHandlePluginResult(result);
	}
	
	@Override
	public void getRedeemResult(Activity activity, PluginResultHandler handler, String code)
	{
		post(new RedeemTask(this, activity, code, handler));
	}
	
	public String getString(String key)
	{
		return resourceStore.getString(key);
	}
	
	/**
	 * Sums _amount_paid over p_paid_records, the table onTransactionFinished fills on OK results.
	 * A null cursor, no row, or a read failure leaves the total at 0. The cursor is closed only
	 * when one was returned.
	 */
	@Override
	public float getTotalPaidAmount() {
		Cursor localCursor = localDatabase
				.query("SELECT SUM(_amount_paid) FROM p_paid_records", (String[]) null);

		double totalPaid = 0.0D;
		if (localCursor != null) {
			if (localCursor.moveToNext()) {
				try {
					totalPaid = localCursor.getDouble(0);
				} catch (Exception e) {
				}
			}
			localCursor.close();
		}
		return (float) totalPaid;
	}

	/**
	 * First looks for a "cmCode" under the item's "cm" payConfig and asks the "pay_cm" plugin
	 * whether that code is activated; if so, it returns true. A missing plugin or a wrong type
	 * surfaces as a Throwable, which is printed. In every case other than activation, the answer
	 * comes from itemManager.isOwned.
	 */
	@Override
	public boolean isProductPurchased(String identifier) {

		try {

			CmccPaymentInterface cmInt = (CmccPaymentInterface) PluginManager
					.getInstance((Context) null).getPlugin("pay_cm");
			Item localItem = itemManager.findByIdentifier(identifier);
			if ((localItem != null) && (localItem.payConfig != null)) {

				HashMap<String, Object> configMap = localItem.payConfig
						.get("cm");
				if (configMap != null) {

					String cmCode = (String) configMap.get("cmCode");
					if ((cmCode != null) && (!cmCode.equals(""))
							&& cmInt.getActivateFlag(cmCode)) {
						return true;
					}
				}
			}
		} catch (Throwable t) {

			t.printStackTrace();
		}

		return itemManager.isOwned(identifier);
	}

	public void modifyPaymentMethod(PaymentMethod method)
	{
		methodManager.updateMethod(method);
	}
	
	@Override
	public void onAppInit(Activity activity)
	{
	}
	
	/**
	 * Creates every field the other methods use: the method manager, the merged p_meta map, the
	 * MethodsSyncer state, string resources, the local database, the item manager, the givens
	 * syncer and the purchase queue. It then starts StartupTask.
	 */
	@Override
	protected void onInitialize(Context context) {
		
		methodManager = new MethodManager(context);
		initRequestPayMate();
		
		MethodsSyncer.initialize();
		MethodsSyncer.loadSupported();
		MethodsSyncer.loadCached();
		resourceStore = new ResourceManager(context);
		resourceStore.addResources("privebex/payment", "string", new String[] {
				"values.xml" });
		resourceStore.load();
		localDatabase = new DatabaseOpener(context).open();
		Initializer.init();
		Analytics.getInstance().start();
		itemManager = new ItemManager(this);
		itemManager.init();
		givensSyncer = new GivensSyncer(context);
		givensSyncer.checkGivens();
		purchaseQueue = new PurchaseQueue();
		StartupTask.start();
	}
	
	/**
	 * Posts a PauseNotifier for each plugin returned as an OnPauseListener. The instanceof check
	 * skips any entry of another type, and the loop returns once the iterator is exhausted.
	 */
	@Override
	public void onPause(Activity activity)
	{
		Iterator iterator = PluginManager.getInstance((Context) null).getPlugins(OnPauseListener.class).iterator();
		while (true)
		{
			if (!iterator.hasNext())
				return;
			PluginInterface listener = (PluginInterface)iterator.next();
			if ((listener instanceof OnPauseListener))
				post(new PauseNotifier(this, listener, activity));
		}
	}
	
	/**
	 * Same pattern as onPause, using ResumeNotifier for OnResumeListener plugins.
	 */
	@Override
	public void onResume(Activity activity)
	{
		Iterator iterator = PluginManager.getInstance((Context) null).getPlugins(OnResumeListener.class).iterator();
		while (true)
		{
			if (!iterator.hasNext())
				return;
			PluginInterface listener = (PluginInterface)iterator.next();
			if ((listener instanceof OnResumeListener))
				post(new ResumeNotifier(this, listener, activity));
		}
	}
	
	/**
	 * Reads back the transaction id, method, identifier and price from the bundle of the finished
	 * transaction. The id selects which queued handler receives paramPluginResult.
	 */
	public void onTransactionFinished(PluginInterface paramPaymentInterface, Bundle paramBundle, PluginResult paramPluginResult, int paramInt)
	{
		int transactionId = paramBundle.getInt("transaction_id");
		int methodId = paramBundle.getInt("method");
		String identifier = paramBundle.getString("identifier");
		float price = paramBundle.getFloat("price");
		PluginResult.Status localStatus = paramPluginResult.getStatus();
		if (LogConfig.DEBUG)
		{
			Log.i("PaymentPlugin", "end transaction [id=" + transactionId + ", method=" + methodId + ", identifier=" + identifier + ", status=" + localStatus + "]");
		}
		// A non-OK result carrying NO_TRANSACTION_ID only clears the stored last transaction and
		// releases the one-purchase guard; it takes and calls no handler.
		if ((transactionId == NO_TRANSACTION_ID) && (localStatus != PluginResult.Status.OK))
		{
			SdkEnvironment.getInstance().setAttribute("last_transaction", -1L);
			payFinished = true;
		}
		else
		{
			PluginResultHandler handler;
			// On OK, order details are enriched and the payment is recorded before the handler is
			// called, so the handler runs after the database row, ownership and givens updates.
			if (localStatus == PluginResult.Status.OK) {
				handler = purchaseQueue.take(transactionId);
				// OK results must carry an "order_details" bundle. It is modified in place, so
				// PurchaseNotifier, which receives paramBundle, sees the added product_id and
				// extral_info.
				Bundle orderDetails = paramBundle.getBundle("order_details");
				orderDetails.putString("product_id",
						paramBundle.getString("product_id"));

				if (extraInfo != null) {
					orderDetails.putString("extral_info", extraInfo);
				} else {
					orderDetails.putString("extral_info", "");
				}
				// When present, "sms_statue" must hold an integer string, or parseInt throws.
				if (orderDetails.containsKey("sms_statue")) {
					
					SmsStats.record(
							Integer.parseInt(orderDetails.getString("sms_statue")),methodId,price);
				}
				// Stores local time in "yyyy-MM-dd HH:mm:ss" form with the method and price;
				// getTotalPaidAmount sums this table.
				localDatabase
						.execute(
								"INSERT INTO p_paid_records(_date, _method, _amount_paid) VALUES(?, ?, ?)",
								new Object[] {
										new SimpleDateFormat(
												"yyyy-MM-dd HH:mm:ss",
												Locale.CHINA)
										.format(new Date()),
										Integer.valueOf(methodId),
										Float.valueOf(price) });
				itemManager.markOwned(identifier);
				givensSyncer.onProductPurchased(identifier);
				PurchaseNotifier.notifyPurchase(paramBundle,
						paramPaymentInterface);
			} else if (localStatus == PluginResult.Status.WAIT) {
				if (LogConfig.DEBUG) {
					Log.i("PaymentPlugin", "wait server callback~");
				}
				handler = purchaseQueue.take(transactionId);
			} else if (localStatus == PluginResult.Status.CREATED_ORDER) {
				// CREATED_ORDER takes its handler through takeCreated; OK, WAIT and every other
				// status use take(transactionId).
				handler = purchaseQueue.takeCreated(transactionId);
			} else {
				handler = purchaseQueue.take(transactionId);
			}
			// The queue may hold no handler for the id, in which case the result is dropped.
			if (handler != null) {
				handler.onHandlePluginResult(paramPluginResult);
			}
			// Releases the one-purchase guard after the handler runs, on every status path here.
			payFinished = true;
			LogUtil.log("PaymentPlugin",
					"onTransactionFinished isPayFinish :" + payFinished);
		}
	}
	
	/**
	 * On login, refreshes items, resets the user session, and syncs the locally recorded paid
	 * rows.
	 */
	@Override
	public void onUserLogin()
	{
		if (LogConfig.DEBUG)
			Log.i("PaymentPlugin", "onUserLogin");
		itemManager.refresh();
		UserSession.reset();
		PurchaseNotifier.syncRecords(localDatabase, getApplicationContext());
	}
	
	/**
	 * Same flow with no role id.
	 */
	@Override
	public void purchaseProduct(Activity paramActivity, String productId, float price, String description, String extra, String serverId, int point, PluginResultHandler paramPluginResultHandler)
	{
		purchaseProduct(paramActivity, productId, price, description, extra, serverId, null, point, paramPluginResultHandler);
	}
	
	/**
	 * Runs the purchase flow: the one-at-a-time guard, a new transaction id, item checks, method
	 * selection, then launching PriveBexActivity. Early exits call the handler directly and
	 * release the guard; the normal path returns before any result and leaves the handler to
	 * onTransactionFinished.
	 */
	@Override
	public void purchaseProduct(Activity paramActivity, String productId, float price, String description, String extra, String serverId, String roleId, int point, PluginResultHandler paramPluginResultHandler)
	{
		LogUtil.log("PaymentPlugin","purchaseProduct start isPayFinish:"+payFinished);
		// A second call while one is pending only logs and returns; its handler is never called.
		if(!payFinished){
			
			Log.w("PaymentPlugin",
							"上一笔交易未完成，不能进行下一笔交易!");
			return;
		}
		payFinished=false;
		Log.i("PaymentPlugin", "purchaseProduct(Activity, String, String, String, PluginResultHandler)");

		Log.i("PaymentPlugin", "identifier=" + productId);
		
		
		// The id is enqueued before the item checks, so it exists even for calls that return early
		// below.
		int transactionId = enqueuePurchase(productId, paramPluginResultHandler);
		
		if(LogConfig.DEBUG)
			Log.i("PaymentPlugin", "begin transaction "+transactionId+", identifier="+productId);
		
		Item item=findItemByIdentifier(productId);
		if(item==null){
			PluginResult pluginResult = new PluginResult(PluginResult.Status.ERROR, getString("payment_item_not_found"));
			makeToast(pluginResult.getMessage());
			if(paramPluginResultHandler!=null)
				paramPluginResultHandler.onHandlePluginResult(pluginResult);
			payFinished=true;
			LogUtil.log("PaymentPlugin","not item isPayFinish:"+payFinished);
			return;
		}
		// An owned item reports an OK status with the "product_already_owned" message and starts
		// no payment.
		if(item.isOwned){
			PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, getString("product_already_owned"));
			makeToast(pluginResult.getMessage());
			if(paramPluginResultHandler!=null)
				paramPluginResultHandler.onHandlePluginResult(pluginResult);
			payFinished=true;
			LogUtil.log("PaymentPlugin","isOwned isPayFinish:"+payFinished);
			return;
		}
		ArrayList<PaymentMethod> pms = new MethodsSyncer(item).list();
		int pm_count = pms.size();
		// With no usable methods, a carrier build always fails with "carrier_pay_out_limit".
		// Otherwise it fails when the "supported_p_list" attribute is 0 or the item disallows a
		// pay list. The remaining case, a pay-list item with a nonzero value, falls through and
		// ends with the pay list.
		if(0==pm_count){
			if(SdkEnvironment.getInstance().getConfigValue("is_carrier_version").equalsIgnoreCase("true")){
				
				PluginResult pluginResult = new PluginResult(PluginResult.Status.ERROR, getString("carrier_pay_out_limit"));
			   makeToast(pluginResult.getMessage());
			   if(paramPluginResultHandler!=null)
				   paramPluginResultHandler.onHandlePluginResult(pluginResult);
			   payFinished=true;
			   LogUtil.log("PaymentPlugin","pay_method is 0 isPayFinish:"+payFinished);
			   return;
				
			}else
			if(((Long) SdkEnvironment.getInstance().getAttribute("supported_p_list")).longValue()==0||!item.allowPayList){
				
				PluginResult pluginResult = new PluginResult(PluginResult.Status.ERROR, getString("no_propriate_pay_method"));
			   makeToast(pluginResult.getMessage());
			   if(paramPluginResultHandler!=null)
				   paramPluginResultHandler.onHandlePluginResult(pluginResult);
			   payFinished=true;
			   LogUtil.log("PaymentPlugin","pay_method is 0 isPayFinish:"+payFinished);
			   return;
				
			}
			 
		}
		
		int showType=DEFAULT_SHOW_TYPE;
		PaymentMethod targetPm=null;
		
		//选出需要在支付列表显示的
		ArrayList<PaymentMethod> supportList = new ArrayList<PaymentMethod>();
		// Example: a pay-list item with a non-empty payConfig and listed methods of priority 2 and
		// 4 opens directly with the priority-4 method. With no listed method, it opens the pay
		// list with no "method" extra.
		if (item.allowPayList) {

			if (item.payConfig != null && item.payConfig.size() != 0) {
				for (PaymentMethod pm : pms) {
					if (pm.showIfPayListAllowed) {
						supportList.add(pm);
					}
				}
				if (supportList.isEmpty()) {
					showType = SHOW_TYPE_PAY_LIST;
				} else {
					targetPm = supportList.get(0);
					for (int p = 1; p < supportList.size(); p++) {
						PaymentMethod pm = supportList.get(p);
						if (targetPm.priority < pm.priority) {
							targetPm = pm;
						}
					}
					if (LogConfig.DEBUG) {
						Log.i("PaymentPlugin", "enter pay...methodId="
								+ targetPm.methodId);
						Log.i("PaymentPlugin", "enter pay...method->plugin="
								+ targetPm.pluginName);
					}
				}

			} else {
				showType = SHOW_TYPE_PAY_LIST;
			}
		} else {
			//获取最高优先级方式
			targetPm = pms.get(0);
			for (int i = 1; i < pm_count; i++) {
				PaymentMethod pm = pms.get(i);
				if (targetPm.priority < pm.priority) {
					targetPm = pm;
				}
			}
			if (LogConfig.DEBUG) {
				Log.i("PaymentPlugin", "enter pay...methodId="
						+ targetPm.methodId);
				Log.i("PaymentPlugin", "enter pay...method->plugin="
						+ targetPm.pluginName);
			}
		}
		// Set only here, after every early return, so a rejected call leaves the previous value in
		// place.
		this.extraInfo = extra;
		Intent intent = new Intent(getApplicationContext(), PriveBexActivity.class);
		// Required because the activity is started from the application context rather than from
		// an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("identifier", item.product.identifier);
		if (targetPm != null) {
			intent.putExtra("method", targetPm.methodId);
		}
		intent.putExtra("server_id", serverId);
		intent.putExtra("role_id", roleId);
		intent.putExtra("extral_info", extra);
		intent.putExtra("desc_online", description);
		// Always 1 here, whatever pms holds.
		intent.putExtra("methods_count", 1);
		intent.putExtra("transaction_id", transactionId);
		intent.putExtra("show_type", showType);
		intent.putExtra("price", price);
		intent.putExtra("point", point);
		getApplicationContext().startActivity(intent);
	}
	
	/**
	 * If a method with the same id is already known, reports code 101 to the plugin registered
	 * under method.pluginName. Otherwise it registers a PluginInfo for pluginClass, adds the
	 * method, updates and saves the MethodsSyncer flag and supported state, and reports success to
	 * the newly registered plugin.
	 */
	@Override
	public void registerPaymentPlugin(Context context, Class<? extends DynamicPaymentPlugin> pluginClass, PaymentMethod method)
	{
		if (getMethod(method.methodId) != null)
		{
			((DynamicPaymentPlugin)PluginManager.getInstance(context).getPlugin(method.pluginName)).onFail(context, 101, "插件已经存在");
			if (LogConfig.DEBUG)
				Log.d("PaymentPlugin", "动态注册【" + method.pluginName + "】,插件已经存在");
		}
		else
		{
			PluginInfo info = new PluginInfo();
			info.className = pluginClass.getName();
			info.pluginName = method.pluginName;
			info.version = "1.0";
			info.description = method.description;
			PluginManager.getInstance(context).register(info);
			methodManager.addMethod(method);
			MethodsSyncer.setFlag(method.flag);
			MethodsSyncer.setSupported(true);
			MethodsSyncer.save(context);
			((DynamicPaymentPlugin)PluginManager.getInstance(context).getPlugin(method.pluginName)).onSuccuess(context, "");
			if (LogConfig.DEBUG)
				Log.d("PaymentPlugin", "动态注册【" + method.pluginName + "】成功");
		}
	}
	@Override
	public void setCharegeOnce(boolean chargeOnce) {
		this.chargeOnce = chargeOnce;
	}

	@Override
	public void setCustomVersion(String version)
	{
		SdkEnvironment.getInstance().setAttribute("custom_version_key", version);
	}
	
	/**
	 * Both redeem views are handed to post as tasks carrying the activity and handler.
	 */
	@Override
	public void showRedeemView(Activity activity, PluginResultHandler handler)
	{
		post(new RedeemViewTask(this, activity, handler));
	}
	
	@Override
	public void showRedeemView(Activity activity, String title, String message, PluginResultHandler handler)
	{
		post(new RedeemCodeViewTask(this, activity, title, message, handler));
	}
}
