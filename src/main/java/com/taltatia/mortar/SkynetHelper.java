/*
 * Bridges the native game engine and the Skynet SDK. The engine calls these static methods to log
 * in, buy or redeem products, share to Weixin, show the exit dialog and notices, and fetch
 * activity lists, gift data and the network date. Most SDK results go back through a matching
 * native method, with flag 0 for success and -1 for failure. Purchases, redeems, a first share and
 * exits are also recorded through CalbeDexV2API money, item and custom-event flows. State lives in
 * static fields, including two preference stores that stay null until init runs, so init must come
 * before any method that reads them.
 */
package com.taltatia.mortar;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.calbedex.v2.CalbeDexV2API;
import com.calbedex.v2.vo.CustomEventVo;
import com.calbedex.v2.vo.ItemMoneyVo;
import com.calbedex.v2.vo.MoneyVo;
import com.dornero.android.Skynet;
import com.dornero.android.SkynetNotice;
import com.dornero.android.SkynetSettings;
import com.dornero.android.SkynetUser;
import com.privebex.lib.internal.TaskExecutor;
import com.s1.lib.internal.SdkEnvironment;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

class SkynetHelper {
    /**
     * Read once when the class is initialised, so MortarGameActivity.sActivity must already be set
     * before this class is first touched; GIFTURL and timeURL further down are also computed
     * through it at that moment.
     */
    public static Activity m_activity = MortarGameActivity.sActivity;
    private static final String TAG = "com.shawn.skynet.tag";
    private static final String PURCHASE_BUY = "PURCHASE_BUY";
    private static final String PURCHASE_ITEM = "PURCHASE_ITEM";
    private static final String REDEEM_MONEY = "REDEEM_MONEY";
    /**
     * Event ids passed to CustomEventFlow: the first on exit confirmation with the balance, the
     * second on each successful redeem with a running count.
     */
    private static final String LOGOUT_MONEY = "10002";
    private static final String REDEEM_SUCCESS = "10005";
    
    private static final String RELEASE_KEY = "YOUR_SKYNET_APP_KEY";
    private static final String RELEASE_SECRET = "YOUR_SKYNET_APP_SECRET";
    
    
    /**
     * "Game" preferences; the only key used here is shareTimes, which limits the share reward log
     * to the first successful share.
     */
    private static SharedPreferences.Editor edit;
	private static SharedPreferences sp;
	/**
	 * "GiftInfo" preferences, used by checkAction as a per-day record of claimed gift and day
	 * keys.
	 */
	private static SharedPreferences.Editor giftEdit;
	private static SharedPreferences giftSp;
    
    /**
     * Set while an SDK purchase is pending; purchaseProduct drops further requests silently until
     * sendPurchaseCallBack clears it.
     */
    private static boolean onDynamicPurchase = false;
    
    /**
     * Stays empty until the SDK reports a logged-in user in init's callback.
     */
    public static String player_id="";
    
    private static boolean TALKING_DATA_INIT=true;
    /**
     * Prevents a second exit dialog while one is open; cleared on cancel or confirm.
     */
    private static boolean SHOWEXIT=false;
    
    private static int sound_state = 0;
    
    /**
     * Login time in milliseconds; LoadingCompleted measures from it, and it is 0 until the login
     * callback has run.
     */
    private static long game_start = 0;
    /**
     * Counts successful redeems in this process and starts again from 0 after a restart.
     */
    private static int m_redeemNum=0;
    
    /*商品金钱*/
    private static int COINS_SMALL_COST 		= 6;
    /**
     * These costs are only reported as iMoney to ItemMoneyFlow; nothing in this class deducts
     * them.
     */
    private static int COINS_MEDIUM_COST 		= 12;
    private static int COINS_LARGE_COST 		= 20;
    private static int COINS_EXTRA_LARGE_COST 	= 48;
    private static int COST_POWER_EXTRA_MOVE 	= 20;   		// 加一步
    private static int COST_ENERGY_INCREASE_MAX_1 = 15; 	//提高体力
    private static int COST_EXTRA_MOVE = 2;					//增加一个或多个Buff
    private static int COST_unlocklevel = 12;				//解锁
    private static int COST_smashthislevel = 4;				//消热
    private static int COST_ENERGY_REFILL = 6;
    private static int COST_avatar_xionger = 6;
    
    /**
     * Opens both preference stores before starting the SDK, because callbacks such as the share
     * reward and checkAction write through them.
     */
    public static void init(){
    	Log.e("Skynet.initialize","this is start skynet init -------------------------------------------:"+ player_id);
    	sp = m_activity.getSharedPreferences("Game", 0);// 获取SharedPreferences对象
    	edit = sp.edit();// 存入数据
    	giftSp = m_activity.getSharedPreferences("GiftInfo", 0);// 获取SharedPreferences对象
    	giftEdit = giftSp.edit();// 存入数据
    	Skynet.initialize(m_activity, new SkynetSettings(RELEASE_KEY, RELEASE_SECRET), new Skynet.SkynetInterface(){
			@Override
			public void onSdkInitializeCompleted() {
				sound_state = Skynet.getSoundStatus();
				// Only statuses 1, 2 and 3 are forwarded to the native side; any other value
				// leaves the engine's sound setting unchanged.
				switch (sound_state){
				case 1:
					setSoundStatus(sound_state);
					break;
				case 2:
					setSoundStatus(sound_state);
					break;
				case 3:
					setSoundStatus(sound_state);
				    break;
				}
				Log.d(TAG, "get soundStatus and set in c++"+sound_state);	
			}
			@Override
			public void onUserLoggedIn(SkynetUser user) {
				Log.e("Skynet.initialize","登录成功,昵称:" + user.username);
				// Records the login name and start time, then fetches notices, so noticeCallBack
				// can arrive soon after a login.
				player_id = user.username;
				
				game_start = System.currentTimeMillis();// 获取开始时间
				getNoticeContent();

			}
		}, true );
    }	

	public static boolean isAuthorized() {
		return Skynet.isAuthorized();
	}
    
    /*商品代码和名称*/
    public static void purchaseProduct(String productId) {
        Log.d(TAG,"this is purchaseProduct:"+productId);
        
        // While a purchase is pending, a second call gets no SDK call and no native callback at
        // all.
        if(!onDynamicPurchase){
            onDynamicPurchase = true;
	        Skynet.purchaseProduct(m_activity, productId, new Skynet.PurchaseCallback(){
				@Override
				public void onPurchaseFailed(String productId, String errorMsg) {
					Log.d(TAG,"this is onPurchaseFailded:"+productId + " errorMsg:"+errorMsg);
					SkynetHelper.sendPurchaseCallBack(-1, productId);
				}
	
				@Override
				public void onPurchaseSucceeded(String productId) {
					Log.d(TAG,"this is onPurchaseSucceeded:"+productId);
					SkynetHelper.sendPurchaseCallBack(0, productId);
				}
			});
        }
    }

    
    /**
     * Runs for both outcomes of a purchase. The native purchaseCallBack always gets bagId 0, and
     * the pending flag is cleared before the early return so a failed purchase does not block the
     * next one.
     */
    public static void sendPurchaseCallBack(int type, String productId){
        String givens = getGivensForProduct(productId);
        Log.d(TAG,"this is onPurchaseSucceeded:"+givens);
		purchaseCallBack(type,0, productId, givens);
		onDynamicPurchase=false;
		if(type != 0){
			return; // nothing was charged
		}
	
		//charge:某笔渠道充值消费了多少金额
		int currentMoney=getCurrentMoney();
		int charge_num=0;
		// 99 is overwritten with 0 in every branch below, so MoneyFlow always receives money type
		// 0.
		int iMoneyType = 99; // 金钱类型未定义
		int iGoodsType = 0;
		int iGoodsId = 0;
		int iMoney = 0;
		int reason = 0;
		int subReason = 0; 
		int addOrReduce = 0;// 0:增加 1:减少
		
        //充值
        if(productId.equals("COINS_SMALL")){
        	charge_num = 2000;
        	
        	iMoneyType = 0;
    		iGoodsType = 0;
    		iGoodsId = 0;
    		iMoney = COINS_SMALL_COST;
    		reason = 1007;
    		subReason = 0;
    		addOrReduce = 0;
        }
        else if(productId.equals("COINS_MEDIUM")){
        	charge_num = 5000;
        	
        	iMoneyType = 0;
    		iGoodsType = 0;
    		iGoodsId = 1;
    		iMoney = COINS_MEDIUM_COST;
    		reason = 1007;
    		subReason = 0;
    		addOrReduce = 0;
        }
        else if(productId.equals("COINS_LARGE")){
        	charge_num = 9000;
        	
        	iMoneyType = 0;
    		iGoodsType = 0;
    		iGoodsId = 2;
    		iMoney = COINS_LARGE_COST;
    		reason = 1007;
    		subReason = 0;
    		addOrReduce = 0;
        }
        else if(productId.equals("COINS_EXTRA_LARGE")){
        	charge_num = 25000;
        	
        	iMoneyType = 0;
    		iGoodsType = 0;
    		iGoodsId = 3;
    		iMoney = COINS_EXTRA_LARGE_COST;
    		reason = 1007;
    		subReason = 0;
    		addOrReduce = 0;
        }
        else if(productId.equals("POWER_EXTRA_MOVE")){
        	charge_num = 2500;
        	
        	iMoneyType = 0;
    		iGoodsType = 0;
    		iGoodsId = 0;
    		iMoney = 0;
    		reason = 1008;
    		subReason = 0;
    		addOrReduce = 0;
        }
        else if(productId.equals("POWER_EXTRA_TIME")){
        	charge_num = 1000;
        	
        	iMoneyType = 0;
    		iGoodsType = 0;
    		iGoodsId = 0;
    		iMoney = 0;
    		reason = 1008;
    		subReason = 0;
    		addOrReduce = 0;
        }
        else{
        	charge_num = 0;
        	
        	iMoneyType = 0;
    		iGoodsType = 0;
    		iGoodsId = 0;
    		iMoney = 0;
    		reason = 1007;
    		subReason = 0; 
    		addOrReduce = 0;
        }
		
		MoneyFlow(currentMoney, charge_num, reason, subReason, addOrReduce, iMoneyType);
		Log.d(TAG,"this is currentMoney:"+currentMoney);
    	
    	
    	
    	//pay_num:花费充值币数:消费点数、消耗多少游戏币(服务端定义)
		if(productId.equals("POWER_EXTRA_MOVE")){
			iGoodsType = 1; // 1:体力 2：Buff
			iGoodsId = 11;
			iMoney = COST_POWER_EXTRA_MOVE;			
		}
		else if(productId.equals("ENERGY_INCREASE_MAX_1")){
			iGoodsType = 1; // 1:体力 2：Buff
			iGoodsId = 13;
			iMoney = COST_ENERGY_INCREASE_MAX_1;
        }
		else if(productId.equals("EXTRA_MOVE")){
			iGoodsType = 2; // 1:体力 2：Buff
			iGoodsId = 21;
			iMoney = COST_EXTRA_MOVE;
        }
		else if(productId.equals("bva.unlocklevel")){
			iGoodsType = 2; // 1:体力 2：Buff
			iGoodsId = 22;
			iMoney = COST_unlocklevel;
			// The event id is the engine's current unlock value plus 11000, so an unlock value of
			// 5 sends the event "11005".
			CustomEventFlow(""+(getCurrentUnlock()+11000), "", "");
        }
		else if(productId.equals("bva.smashthislevel")){
			iGoodsType = 2; // 1:体力 2：Buff
			iGoodsId = 23;
			iMoney = COST_smashthislevel;
        }
		else if(productId.equals("ENERGY_REFILL")){
			iGoodsType = 2; // 1:体力 2：Buff
			iGoodsId = 24;
			iMoney = COST_ENERGY_REFILL;
        }
		else if(productId.equals("avatar_xionger")){
			iGoodsType = 2; // 1:体力 2：Buff
			iGoodsId = 25;
			iMoney = COST_avatar_xionger;
        }
		else{
			// 商品ID和金额沿用充值部分的值
			iGoodsType = 0; // 1:体力 2：Buff
		}
    	
		// Count is always 1 and money type always 99 here, unlike MoneyFlow above, which gets 0.
		ItemMoneyFlow(iGoodsType, iGoodsId, 1, iMoney, 99);
		
	}

	public static String getGivensForProduct(String productId) {
		return Skynet.getGivensForProduct(productId);
	}
	
	/**
	 * Sends a share through the SDK. An image is attached only when path is non-null, and
	 * fieldText chooses how path is read.
	 */
	public static void sendWeixinMessage(int msgType,
					                             int msgSharedType,
									             String msgTitle,
									             String msgDescription,
									             String fieldText,
									             String path){
    	
    	 Log.d(TAG,"this is sendWeixinMessage msgType:" + msgType + " msgShareType:" + msgSharedType + " msgTitle:" + msgTitle + " msgDecription" + msgDescription + " fieldText:" + fieldText + " path:" + path);    	 	    	 
       
        byte[] buffer = null;
        if(path != null){
            // "Direct" marks path as a file-system path; the marker is cleared so it is not sent
            // as the message text, and any other fieldText means path names an app asset.
            if(fieldText.equals("Direct")){
                buffer = readByteFromDirect(path);
                fieldText = "";
            }
            else{
                buffer = readByteFromAssets(path);
            }
        }
       
    	
    	Skynet.WeixinMessage wxChatMsg = new Skynet.WeixinMessage();
    	wxChatMsg.msgType = msgType;
    	wxChatMsg.msgShareType = msgSharedType;
    	wxChatMsg.msgTitle = msgTitle;
    	wxChatMsg.msgDescription = msgDescription;
    	wxChatMsg.fieldText = fieldText;
    	wxChatMsg.image = buffer;
    	
    	// Success and failure both report to the native side; success also shows a toast and may
    	// log the first-share reward.
    	Skynet.sendWeixinMessage(wxChatMsg, new Skynet.CallBack() {
    		public void onSucceeded() {
    			Log.d(TAG,"this is sendweixinmessage success");
    			sendWeixinMessageCallBack(0);

    			// The 500 reward with reason 1004 is logged only while shareTimes is 0; storing 1
    			// afterwards keeps later shares from logging it again.
    			if(sp.getInt("shareTimes", 0)==0){
    				SkynetHelper.MoneyFlow(getCurrentMoney(), 500, 1004, 0, 0, 0);
    				edit.putInt("shareTimes", 1);// 存入数据
    				edit.commit();// 提交修改
    			}
    			
    			Toast.makeText(m_activity, "分享成功", Toast.LENGTH_LONG).show();
    		}
            public void onFailed(String errorMsg) {
            	Log.d(TAG,"this is sendweixinmessage faild");
            	sendWeixinMessageCallBack(-1);
            	
				Toast.makeText(m_activity, "分享失败："+errorMsg, Toast.LENGTH_LONG).show();
            }
        });
	}
	
    /**
     * Decodes an asset to a bitmap and re-encodes it as JPEG at quality 100. It returns null when
     * the asset is not an image or cannot be opened, and the share then goes without an image.
     */
    private static byte[] readByteFromAssets(String name){
        Bitmap bmp = null;
        byte[] buffer = null;
        
    	try {
    		InputStream is = m_activity.getAssets().open(name);
    		bmp = BitmapFactory.decodeStream(is);
    		if (bmp == null) return null; // not an image: the message goes without one
    		
    		ByteArrayOutputStream output = new ByteArrayOutputStream();  
    		bmp.compress(Bitmap.CompressFormat.JPEG, 100, output);  
    		buffer = output.toByteArray();  
    		output.close();
    	}
    	catch (IOException e) {
    		e.printStackTrace();
    	}
    	
        return buffer;
    }
    
    /**
     * Same as readByteFromAssets but reads a file path and compresses at quality 50, so direct
     * files are sent smaller.
     */
    private static byte[] readByteFromDirect(String name){
        Bitmap bmp = null;
        byte[] buffer = null;
        
    	try {
    		bmp = BitmapFactory.decodeFile(name);
    		if (bmp == null) return null; // missing or not an image: the message goes without one
        		
    		ByteArrayOutputStream output = new ByteArrayOutputStream();  
    		bmp.compress(Bitmap.CompressFormat.JPEG, 50, output);  
    		buffer = output.toByteArray();  
    		output.close();
    	}
    	catch (IOException e) {
    		e.printStackTrace();
    	}
    	
        return buffer;
    }
    
	public static native void sendWeixinMessageCallBack(int flag);
	
    /**
     * Variant that takes raw image bytes, re-encodes them as JPEG at quality 50 and sends them.
     * Unlike sendWeixinMessage, it shows no toast and logs no share reward.
     */
    public static void sendWeixinMessageWithBuffer(int msgType,
                                             int msgSharedType,
						             String msgTitle,
						             String msgDescription,
						             String fieldText,
						             byte[] buffer){
    	
    	 Log.d(TAG,"this is sendWeixinMessage msgType:" + msgType + " msgShareType:" + msgSharedType + " msgTitle:" + msgTitle + " msgDecription" + msgDescription + " fieldText:" + fieldText + " buffer:" + buffer.length);    	 	    	 
       
    	Skynet.WeixinMessage wxChatMsg = new Skynet.WeixinMessage();
    	wxChatMsg.msgType = msgType;
    	wxChatMsg.msgShareType = msgSharedType;
    	wxChatMsg.msgTitle = msgTitle;
    	wxChatMsg.msgDescription = msgDescription;
    	wxChatMsg.fieldText = fieldText;
    	
    	// The whole buffer is decoded; its length is also used in the log line above.
    	Bitmap bmp = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
    	ByteArrayOutputStream output = new ByteArrayOutputStream();  
		bmp.compress(Bitmap.CompressFormat.JPEG, 50, output);  		  
    	wxChatMsg.image = output.toByteArray();
    	
    	Skynet.sendWeixinMessage(wxChatMsg, new Skynet.CallBack() {
    		public void onSucceeded() {
    			Log.d(TAG,"this is sendweixinmessage success");
    			sendWeixinMessageCallBack(0);
    		}
            public void onFailed(String errorMsg) {
            	Log.d(TAG,"this is sendweixinmessage faild:"+errorMsg);
            	sendWeixinMessageCallBack(-1);
            }
        });
	}

	
	/**
	 * Native purchase result: type 0 on success, -1 on failure, with the givens string the SDK
	 * returns for the product.
	 */
	public static native void purchaseCallBack(int type, int bagId, String productId, String givens);
	
	
	/**
	 * Opens the SDK redeem screen. Success notifies the native side, then logs a redeem event and
	 * a top-up with reason 1006.
	 */
	public static void showRedeemView(){
			Log.v(TAG,"this is show Redeemview----------------");
        	
    	    Skynet.showRedeemView(m_activity, new Skynet.RedeemListener() {
				@Override
				public void onRedeemSucceed(String productId) {
					 redeemCallBack(0,productId);
					 
					int currentMoney = getCurrentMoney();
						int charge_num = 0;
						
						// Only the four coin packs map to an amount, using the same values as
						// sendPurchaseCallBack; other products log a top-up of 0.
						if(productId.equals("COINS_SMALL")){
				        	charge_num = 2000;
				        }
						else if(productId.equals("COINS_MEDIUM")){
				        	charge_num = 5000;
				        }
						else if(productId.equals("COINS_LARGE")){
				        	charge_num = 9000;
				        }
						else if(productId.equals("COINS_EXTRA_LARGE")){
				        	charge_num = 25000;
				        }
					 
					 // Pre-increment makes the first success in a process send "1"; the third
					 // argument is the literal text "null".
					 CustomEventFlow(REDEEM_SUCCESS, ""+ (++m_redeemNum), "null");
					 MoneyFlow(currentMoney, charge_num, 1006, 0, 0, 0);
					 
						Log.v(TAG,"this is show Redeemview success money:"+currentMoney);
					} 
					
				@Override
				public void onRedeemFail(String errorMsg) {
					Log.v(TAG,"this is show Redeemview error");
					redeemCallBack(-1, errorMsg);
					}
			});
    	    
    }
	
	public static native void redeemCallBack(int flag, String errorMsg);
	
	public static native void showLoginViewCallBack(int flag);
	
	/**
	 * Only a completed login reaches the native side with flag 0; a cancelled login sends nothing,
	 * so the engine must not wait on a cancel result.
	 */
	public static void showLoginView(){
			// login:登录的时候调用
			Log.d(TAG,"this is showLoginView-0---------------------------");
            Skynet.showLoginView(m_activity, "extra_", new Skynet.LoginListener() {
            	@Override
            	public void onLoginCanceled() {
            		Log.d(TAG,"this is showLoginView onLoginCanceled-0---------------------------");
            	}
				@Override
				public void onUserLoggedIn(Bundle extras) {
					showLoginViewCallBack(0);
					Log.d(TAG,"this is showLoginView onUserLoggedIn-0---------------------");
				}
			});
            
	}
	
	public static void showExit(){
		Log.d(TAG,"this is showExit");	
		// A repeat call while the dialog is showing does nothing.
		if(!SHOWEXIT){
			SHOWEXIT = true;
			// logout:在调用这个SDK的最后一个有界面退出的地方调用
			Skynet.showExit(m_activity, new Skynet.ExitCallback() {
	            @Override
	            public void onExitCanceled() {
	            	SHOWEXIT = false;
	            }
	            @Override
	            public void onExitConfirmed() {
		            int currentMoney = getCurrentMoney();
					
		            Log.d(TAG,"this is showExit:"+currentMoney);
					// The exit event carries the current balance as text and is sent before the
					// process is killed, because nothing runs after killProcess.
					CustomEventFlow(LOGOUT_MONEY, currentMoney+"", "");
					
		            SHOWEXIT = false;
                    android.os.Process.killProcess(android.os.Process.myPid());
	            }
	        });
		}
	}
	
	// 公告
	public static void getNoticeContent() {
		// An empty notice list sends no native callback; a non-empty one is passed as the list's
		// toString text, not as structured data.
		Log.v(TAG,"this is getNoticeContent");
		Skynet.getNoticeContent(new Skynet.OnNoticeCallBack() {
			@Override
			public void onSucceeded(List<SkynetNotice> notices){
				Log.v(TAG,"getNoticeContent ------------- Succeeded");
				if(notices.size() > 0) {
					Log.v(TAG,"getNoticeContent ------------- Succeed:"+notices.toString());
					noticeCallBack(0,notices.toString());
				} else {
					Log.v(TAG,"getNoticeContent ------------- Succeeded no msg");
				}
			}
			
			@Override
			public void onFailed(String errorMessage) {
				Log.v(TAG,"getNoticeContent ------------- Failed:"+errorMessage);
				noticeCallBack(-1,errorMessage);
			}
		});
	}
	
	public static native void noticeCallBack(int flag, String notices);
	
	public static native int getCurrentMoney();

	public static native int getCurrentUnlock();

	public static native void setSoundStatus(int flag);
	
    /**
     * Wraps the three strings in a CustomEventVo with an empty extra string and hands it to
     * CalbeDexV2API.
     */
    public static void CustomEventFlow(String iEventId, String iEventValue, String iEventParam){
    	Log.v(TAG,"CustomEventFlow begin");
        
        CustomEventVo vo = new CustomEventVo();
        
        vo.setEventId(iEventId); 
        vo.setEventParamValue(iEventValue); 
        vo.setEventParam(iEventParam); 
        vo.setExtStr1("");
        
    	CalbeDexV2API.CustomEventFlow(vo);
    	
    	Log.v(TAG,"CustomEventFlow end");
    }
    
    /**
     * iMoneyType : 币种的类型
	 * iGoodsType : 商品类型
	 * iGoodsId : 商品id
	 * iCount : 购买商品的数量
	 * iMoney : 购买花费的货币
     */
    public static void ItemMoneyFlow(int iGoodsType ,int iGoodsId, 
	                        	     int iCount, int iMoney, 
	                        	     int iMoneyType){

    	Log.v(TAG,"ItemMoneyFlow begin");
        
        ItemMoneyVo vo = new ItemMoneyVo();
        
        vo.setiGoodsType(iGoodsType);
        vo.setiGoodsId(iGoodsId);
        vo.setCount(iCount);
        vo.setiMoney(iMoney);
        // Level is always 0 for item logs sent from here.
        vo.setLevel(0);
        vo.setiMoneyType(iMoneyType);

    	CalbeDexV2API.ItemMoneyFlow(vo);
    	
    	Log.v(TAG,"ItemMoneyFlow end");
    }
    
    /**
     * iMoneyType : 币种的类型
	 * iAfterMoney : 发生后的货币数
	 * addOrReduce : 0: 增加 1:减少
     */
    public static void MoneyFlow(int iAfterMoney, int iMoney, 
                           int iReason, int iSubReason,
                           int addOrReduce, int iMoneyType){

    	Log.v(TAG,"MoneyFlow begin");
        
        MoneyVo vo = new MoneyVo();
		// Level is always 0 here as well; iAfterMoney is the balance read from the engine by each
		// caller.
		vo.setLevel(0);
        vo.setAfterMoney(iAfterMoney);
        vo.setiMoney(iMoney);
        vo.setReason(iReason);
        vo.setSubReason(iSubReason);
        vo.setAddOrReduce(addOrReduce);
        vo.setiMoneyType(iMoneyType);

    	CalbeDexV2API.MoneyFlow(vo);
    	
    	Log.v(TAG,"MoneyFlow end");
    }
    
    /**
     * Reports whole seconds since login, truncated: for a login 12,500 ms earlier it sends 12.
     */
    public static void LoadingCompleted(){
    	 long game_end = System.currentTimeMillis();
         long seconds = (game_end - game_start)/1000;
         Log.v(TAG,"Loading Completed----------------");
         CalbeDexV2API.LoadingCompleted((int)seconds);
    }
    
    /**
     * Returns the app's versionCode as text, or "-1" when the package lookup throws.
     */
    public static String GetPackageVersion(){
    	Activity activity = m_activity;
		Integer num = -1;
		try {
			PackageManager pm = activity.getPackageManager();
			String pkgName = activity.getPackageName();
			num = pm.getPackageInfo(pkgName, PackageManager.GET_META_DATA).versionCode;
			
		}catch (Exception e){
			Log.e("taltatia.Mortar", e.toString());
		}
		
		return  num.toString();
    }
    
    public static void getActivityList(){
    	// Always asks for activity type 0. On failure the native side gets an empty string rather
    	// than the error message.
    	final int activityType = 0;
    	
    	Skynet.getActivityList(activityType, new Skynet.SkynetCallBack() {
            @Override
            public void onSucceeded(String msg) {
            	Log.v(TAG,"getActivityList----------");
            	
            	activityListCallBack(0,msg);
            }
            @Override
            public void onFailed(String errorMsg) {
            	activityListCallBack(-1,"");
            }
        });
    }
	public static native void activityListCallBack(int flag, String data);
	
	/**
	 * Passes the SDK's reply text or error message straight to activityRewardsCallBack with flag 0
	 * or -1.
	 */
	public static void getActivityRewards(String eventId){
		
		Skynet.getActivityRewards(eventId, new Skynet.SkynetCallBack() {
            @Override
            public void onSucceeded(String msg) {
            	activityRewardsCallBack(0, msg);
            }
            @Override
            public void onFailed(String errorMsg) {
            	activityRewardsCallBack(-1, errorMsg);
            }
        });
	}
	public static native void activityRewardsCallBack(int flag, String data);
	
	/**
	 * Writes a bitmap as PNG. The file path is path followed directly by fileName, so path must
	 * end with a separator.
	 */
	public static void saveFile(Bitmap bm, String fileName, String path) throws IOException { 
        File folder = new File(path);  
        if (!folder.exists()) {  
            // mkdir creates only the last folder, so the parent of path must already exist.
            folder.mkdir();  
        }  
        File myCaptureFile = new File(path + fileName);  
        BufferedOutputStream bos = new BufferedOutputStream( new FileOutputStream(myCaptureFile));  
        // PNG is lossless, so the quality value 80 has no effect on the output.
        bm.compress(Bitmap.CompressFormat.PNG, 80, bos);  
        bos.flush();  
        bos.close(); 
	}
	
	/**
	 * Downloads the gift data as text and caches it. On any exception it returns the cached copy
	 * instead, which is null if nothing was cached before.
	 */
	private static String executeHttpGet(){
		String result = null;
		URL url = null;
		HttpURLConnection connection = null;
		InputStreamReader in = null;
		InputStream inStream = null;		

		try{
			Log.v(TAG,"GetGiftInfo Start----------------1");
			url = new URL(TaskExecutor.urlConfig.getUrl(GIFTURL, 0));
			connection = (HttpURLConnection)url.openConnection();
			inStream = connection.getInputStream();
			in = new InputStreamReader(inStream);
			char[] buffer = new char[128];
			int bytesRead = 0;
            StringBuffer sb = new StringBuffer();
            // Reads in 128-character chunks until read returns -1; the loop would also stop on a 0
            // return.
            while ((bytesRead = in.read( buffer, 0, buffer.length )) > 0) {
                sb.append( buffer, 0, bytesRead );
            }

            result = sb.toString();
            
            // Only a fully read reply is cached, so the fallback always holds the last complete
            // download.
            WriteGiftInfo(result);
            
            Log.e("executeHttpGet", "result:" + result);
		}catch(Exception e){
			e.printStackTrace();
            result = ReadGiftInfo();
            Log.v(TAG,"GetGiftInfo Start----------------2:"+ result);
		}finally{
			Log.v(TAG,"GetGiftInfo Start----------------3:"+ result);
			// Runs on both paths, after the result is fixed, so the cached fallback is unaffected
			// by cleanup.
			if(connection != null){
				connection.disconnect();
			}
			if(inStream != null){
				try {
					inStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		Log.v(TAG,"GetGiftInfo Start----------------4:"+ result);
		return result;
	}
	
	 /**
	  * Overwrites Gift.json in the app's private files folder with the whole text, encoded in the
	  * platform default charset; IO errors are only printed.
	  */
	 public static void WriteGiftInfo(String giftInfo) {
		    try {

		        File file = new File(m_activity.getFilesDir().getPath(),
		                "Gift.json");
		        if (!file.exists()) {
		            file.createNewFile();
		        }
		        FileOutputStream outputStream = new FileOutputStream(file);
		        outputStream.write(giftInfo.getBytes());
		        outputStream.close();
		        
		        Log.e("GiftInfo", "this is write over");
		    }
		    catch (IOException e) {
		        e.printStackTrace();
		    }
		}
		
	 /**
	  * Returns the cached gift text, or null when the file is missing or unreadable.
	  */
	 public static String ReadGiftInfo() {
		    try {

		        String result = null;

		            File file = new File(m_activity.getFilesDir().getPath(),
		                    "Gift.json");

		        BufferedReader bufferedReader = new BufferedReader(
		                new FileReader(file));

		        StringBuffer stringBuffer = new StringBuffer();

		        String line;

		        // readLine strips line breaks, so a multi-line cache comes back joined into one
		        // line.
		        while ((line = bufferedReader.readLine()) != null) {
		            stringBuffer.append(line);
		        }

		        bufferedReader.close();

		        result = stringBuffer.toString();
		        
		        Log.e("GiftInfo", "this is read over:"+result);
		        
		        return result;
		    }
		    catch (IOException e) {
		        e.printStackTrace();
		    }
		    return null;
		}
	
	/**
	 * Runs the download off the UI thread; getGiftInfoCallBack is therefore called on the
	 * background thread, not the main thread.
	 */
	public static void getGiftInfo(){
		AsyncTask<Void, Void, Void> getGiftInfoTask = new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				Log.v(TAG,"GetGiftInfo Start----------------");
				String giftInfo=executeHttpGet();
				
				String pkVersion=GetPackageVersion();
				String channelId = Skynet.getChannelId();
				boolean operaterVersion = Skynet.isOperaterVersion();
				
				// A null or empty result, whether from the network or the cache, is reported with
				// flag -1 and an empty string; version, channel id and operator flag are sent
				// either way.
				if(giftInfo != null && !giftInfo.equals("")){
					getGiftInfoCallBack(0,giftInfo, pkVersion, channelId, operaterVersion);
				}else{
					getGiftInfoCallBack(-1,"", pkVersion, channelId, operaterVersion);
				}
				return null;
			}

		};
		getGiftInfoTask.execute((Void) null);
	}
	
	/**
	 * Config value "gift_url", read once at class initialisation and then passed through
	 * TaskExecutor.urlConfig for each request.
	 */
	private static String GIFTURL = SdkEnvironment.getInstance(m_activity).getConfigValue("gift_url");
	public static native void getGiftInfoCallBack(int flag, String giftJson, String pkVersion, String channelId, boolean operaterVersion);
	
	/**
	 * Returns true only if both keys were already marked today; otherwise it marks both and
	 * returns false. A first check of a pair is false and repeats that day are true.
	 */
	public static boolean checkAction(String giftID,String days){
            Log.e("taltatia.Mortar", "nowDate:"+nowDate);

        // When the fetched date differs from the stored one, all gift flags are wiped and the new
        // date is stored. An empty nowDate, meaning no date was fetched or parsed, skips the reset
        // so old flags remain.
        if(!nowDate.equals(giftSp.getString("nowDate", "error")) && !nowDate.equals("")){

				giftEdit.clear();
				giftEdit.commit();
				giftEdit.putString("nowDate", nowDate);
				giftEdit.commit();
            Log.e("taltatia.Mortar", "return false");
			}

		// Both keys share one store, so a day key set by one gift also counts toward any other
		// gift checked with the same day key.
		if(giftSp.getBoolean(giftID, false)&&giftSp.getBoolean(days, false)){
            Log.e("taltatia.Mortar", "return true");
			return true;
		}else{
			giftEdit.putBoolean(giftID, true);
			giftEdit.putBoolean(days, true);
			giftEdit.commit();
            Log.e("taltatia.Mortar", "return false");
			return false;
		}

	}

	// 解析形如 "x;year=..;month=..;day=.." 的字符串为 yyyy-MM-dd
	public static void formatDate(String dateInfo) {
		Log.d(TAG, "this is formatDate call");
		StringBuffer sb = new StringBuffer("");
		String[] parts = dateInfo.split(";");
		// Needs at least four parts; otherwise nowDate becomes empty and an empty string goes to
		// the native side.
		if (parts.length > 3) {
			String[] year = parts[1].split("=");
			String[] month = parts[2].split("=");
			String[] day = parts[3].split("=");
			// A single-digit month or day such as "3" is padded to "03" so the result keeps the
			// fixed yyyy-MM-dd width.
			if (month[1].length() == 1) {
				month[1] = "0" + month[1];
			}
			if (day[1].length() == 1) {
				day[1] = "0" + day[1];
			}
			sb.append(year[1]).append("-");
			sb.append(month[1]).append("-");
			sb.append(day[1]);
		}
		Log.e("getDateOnline", "getDateOnline2-------------------------------------------:" + sb);
		// Setting nowDate here is what lets checkAction detect a new day when the date comes from
		// the engine rather than from getNowDate.
		nowDate = sb.toString();
		getDateOnlineCallBack(sb.toString());
	}
	
	private static String nowDate = "";
	  	/**
	  	 * Config value "date_urls" split on commas; getNowDate tries these in order.
	  	 */
	  	private static String[] timeURL=SdkEnvironment.getInstance(m_activity).getConfigValue("date_urls").split(",");
	  	/**
	  	 * Not reset after a success, so later calls start from the last server that worked.
	  	 */
	  	private static int timeIndex=0;
	    /**
	     * Takes the date from the response's Date header, formatted in the device's default time
	     * zone, and stores it in nowDate. The network call runs on the calling thread.
	     */
	    public static String getNowDate()  {
	    	String date = null;
	    	try {
	    		URL url = new URL(TaskExecutor.urlConfig.getUrl(timeURL[timeIndex], 0));
				URLConnection conn = url.openConnection();
				 conn.connect();
				 long dateL = conn.getDate();
				 Date netDate = new Date(dateL);
				 SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				 date = sdf.format(netDate);
				 nowDate = date;
			} catch (IOException e) {
				System.out.println("发送 URL 请求出现异常！" + e);
				// On failure it recurses to the next URL and returns that result. Only when the
				// last URL fails does it fall through, sending null to the native side and leaving
				// nowDate unchanged.
				if(timeIndex < timeURL.length - 1){
					timeIndex++;
					return getNowDate();
				}
			
				e.printStackTrace();
			}
	    	
	    	
	    	Log.e("getDateOnline", "getDateOnline-------------------------------------------:"+ date);
	   
	    	getDateOnlineCallBack(date);
	    	
	    	return date;
	    }
	    
	    /**
	     * Fire-and-forget form of getNowDate; the result reaches the engine only through
	     * getDateOnlineCallBack.
	     */
	    public static void getDateOnline() throws Exception {
	    	Log.e("getDateOnline", "getDateOnline-------------------------------------------:start");
	    	getNowDate();
	    }	    
	    public static native void getDateOnlineCallBack(String date);
	    
	    
	    
		  /**
		   * Sends param as the request body and returns the reply lines joined without separators.
		   * On failure it returns "" or whatever was read before the error.
		   */
		  public static String sendPost(String url, String param) {	    
		        PrintWriter out = null;
		        BufferedReader in = null;
		        String result = "";
		        try {
		            URL realUrl = new URL(url);
		            // 打开和URL之间的连接
		            URLConnection conn = realUrl.openConnection();
		            // 设置通用的请求属性
		            conn.setRequestProperty("accept", "*/*");
		            conn.setRequestProperty("connection", "Keep-Alive");
		            conn.setRequestProperty("user-agent",
		                    "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
		            // 发送POST请求必须设置如下两行
		            conn.setDoOutput(true);
		            conn.setDoInput(true);
		            // 获取URLConnection对象对应的输出流
		            out = new PrintWriter(conn.getOutputStream());
		            // 发送请求参数
		            out.print(param);
		            // flush输出流的缓冲
		            out.flush();
		            // 定义BufferedReader输入流来读取URL的响应
		            in = new BufferedReader(
		                    new InputStreamReader(conn.getInputStream()));
		            String line;
		            // Line breaks are dropped, so a multi-line reply comes back as a single line.
		            while ((line = in.readLine()) != null) {
		                result += line;
		            }
		        } catch (Exception e) {
		            System.out.println("发送 POST 请求出现异常！"+e);
		            e.printStackTrace();
		        }
		        //使用finally块来关闭输出流、输入流
		        finally{
		            try{
		                if(out!=null){
		                    out.close();
		                }
		                if(in!=null){
		                    in.close();
		                }
		            }
		            catch(IOException ex){
		                ex.printStackTrace();
		            }
		        }
		        return result;
		    }
}
