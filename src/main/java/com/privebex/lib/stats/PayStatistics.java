/*
 * Builds pipe-separated pay-action event lines and passes them to EventStore. init must run first:
 * it creates the instance, stores the context and game fields, fills the header fields through
 * loadHeaders, re-sends saved events and records codeQ000103. Each record method calls buildEvent
 * and then EventStore.addEvent, and buildEvent returns "" until the instance exists.
 * reportPayClick builds a signed map of its own and posts it through TaskExecutor. All state is
 * static, so values set by init or setUid apply to every later event.
 */
package com.privebex.lib.stats;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.s1.lib.internal.SdkEnvironment;
import com.privebex.lib.internal.TaskExecutor;
import com.s1.lib.utils.NetworkUtils;
import com.privebex.lib.util.LogUtil;
import com.privebex.lib.util.SignUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * 
 * @description 游戏统计信息类
 *
 */
public final class PayStatistics {

    /**
     * Serves only as the initialized marker that buildEvent checks.
     */
    private static PayStatistics instance = null;
    //事件名称
    private  static String eventName = "";
    //操作系统
    private  static String osVersion = "";
    //sdk版本
    private  static String sdkVersion = "";
    //游戏版本
    private  static String gameVersion="";
    /**
     * Set from init's pay_key; used in every event line and in the reportPayClick map.
     */
    private  static String gameKey = "";
    private  static String logTag = "Count";
    //渠道
    private  static String channel = "";
    //设备号
    private  static String udid = "";
    //用户标识
    private  static String uid = "";
    //事件编码
    public static String codeX000001 = "x000001";
    public static String codeS000001 = "s000001";
    public static String codeX000101 = "x000101";
    public static String codeX000102 = "x000102";
    public static String codeX000103 = "x000103";
    public static String codeX000104 = "x000104";
    public static String codeX000105 = "x000105";
    public static String codeX000106 = "x000106";
    public static String codeX000107 = "x000107";
    public static String codeX000201 = "x000201";
    public static String codeX000202 = "x000202";
    public static String codeX000203 = "x000203";
    public static String codeX000204 = "x000204";
    public static String codeX000205 = "x000205";
    public static String codeX000206 = "x000206";
    public static String codeX000207 = "x000207";
    public static String codeX000301 = "x000301";
    public static String codeX000302 = "x000302";
    public static String codeX000303 = "x000303";
    public static String codeX000304 = "x000304";
    public static String codeX000305 = "x000305";
    public static String codeX000306 = "x000306";
    public static String codeX000307 = "x000307";
    public static String codeX000308 = "x000308";
    public static String codeX000309 = "x000309";
    public static String codeX000310 = "x000310";
    public static String codeX000311 = "x000311";
    public static String codeX000312 = "x000312";
    public static String codeX000313 = "x000313";
    public static String codeX000314 = "x000314";
    public static String codeX000401 = "x000401";
    public static String codeX000402 = "x000402";
    public static String codeX000403 = "x000403";
    public static String codeX000404 = "x000404";
    public static String codeX000405 = "x000405";
    public static String codeX000406 = "x000406";
    public static String codeX000407 = "x000407";
    public static String codeX000501 = "x000501";
    public static String codeX000502 = "x000502";
    public static String codeX000503 = "x000503";
    public static String codeX000504 = "x000504";
    public static String codeX000505 = "x000505";
    public static String codeX000506 = "x000506";
    public static String codeX000507 = "x000507";
    public static String codeX000601 = "x000601";
    public static String codeX000602 = "x000602";
    public static String codeX000603 = "x000603";
    public static String codeX000604 = "x000604";
    public static String codeX000605 = "x000605";
    public static String codeX000606 = "x000606";
    public static String codeX000607 = "x000607";
    public static String codeX000608 = "x000608";
    public static String codeX000609 = "x000609";
    public static String codeX000610 = "x000610";
    public static String codeX000611 = "x000611";
    public static String codeX000612 = "x000612";
    public static String codeX000613 = "x000613";
    public static String codeX000614 = "x000614";
    public static String codeX000701 = "x000701";
    public static String codeX000702 = "x000702";
    public static String codeX000703 = "x000703";
    public static String codeX000704 = "x000704";
    public static String codeX000705 = "x000705";
    public static String codeX000706 = "x000706";
    public static String codeX000707 = "x000707";
    public static String codeX000801 = "x000801";
    public static String codeX000802 = "x000802";
    public static String codeX000803 = "x000803";
    public static String codeX000804 = "x000804";
    public static String codeX000805 = "x000805";
    public static String codeX000901 = "x000901";
    public static String codeX000902 = "x000902";
    public static String codeX000903 = "x000903";
    public static String codeX000904 = "x000904";
    public static String codeQ000101 = "q000101";
    public static String codeQ000102 = "q000102";
    public static String codeQ000103 = "q000103";
    public static String codeS000101 = "s000101";
    public static String codeS000201 = "s000201";
    public static String codeS000202 = "s000202";
    public static String codeS000203 = "s000203";
    public static String codeS000204 = "s000204";
    public static String codeS000205 = "s000205";
    public static String codeS000301 = "s000301";
    public static String codeS000302 = "s000302";
    public static String codeS000303 = "s000303";
    public static String codeS000304 = "s000304";
    public static String codeS000601 = "s000601";
    public static String codeS000602 = "s000602";
    public static String codeS000603 = "s000603";
    public static String codeS000604 = "s000604";
    public static String codeS000401 = "s000401";
    public static String codeS000402 = "s000402";
    public static String codeS000403 = "s000403";
    public static String codeS000404 = "s000404";
    public static String codeS000501 = "s000501";
    public static String codeS000502 = "s000502";
    public static String codeS000503 = "s000503";
    public static String codeS000504 = "s000504";
    public static String codeS000701 = "s000701";
    public static String codeS000704 = "s000704";
    public static String codeS000102 = "s000102";
    public static String codeX001301 = "x001301";
    public static String codeX001302 = "x001302";
    public static String codeX001303 = "x001303";
    public static String codeX001304 = "x001304";
    public static String codeX001305 = "x001305";
    public static String codeX001101 = "x001101";
    public static String codeX001102 = "x001102";
    public static String codeX001103 = "x001103";
    public static String codeX001104 = "x001104";
    public static String codeX001105 = "x001105";
    public static String codeX001106 = "x001106";
    public static String codeX001401 = "x001401";
    public static String codeX001402 = "x001402";
    public static String codeX001403 = "x001403";
    public static String codeX001404 = "x001404";
    public static String codeX001405 = "x001405";
    public static String codeX001201 = "x001201";
    public static String codeX001202 = "x001202";
    public static String codeX001203 = "x001203";
    public static String codeX001204 = "x001204";
    public static String codeX001001 = "x001001";
    public static String codeX001002 = "x001002";
    public static String codeX001003 = "x001003";
    public static String codeX001004 = "x001004";
    public static String codeX001007 = "x001007";
    public static String codeS000702 = "s000702";
    public static String codeS000703 = "s000703";
    public static String codeS000901 = "s000901";
    public static String codeS000902 = "s000902";
    public static String codeS000903 = "s000903";
    public static String codeS000904 = "s000904";
    public static String codeS000801 = "s000801";
    public static String codeS000802 = "s000802";
    public static String codeS000803 = "s000803";
    
    //事件编码  码值 
    public static  String typeCodeDefault ="01" ;
    public static  String typeCode00 ="00" ;
    public static  String typeCode01 ="01" ;
    public static  String typeCode02 ="02" ;
    public static  String typeCode03 ="03" ;
    public static  String typeCode04 ="04" ;
    public static  String typeCode10 ="10" ;
    public static  String typeCode30 ="30" ;
    public static  String typeCode50 ="50" ;
    
    public static  String valueCode100 ="100" ;
    public static  String valueCode200 ="200" ;
    public static  String valueCode500 ="500" ;
    
    public static String codeS000305 = "s000305";
    public static String codeS000306 = "s000306";
    public static String codeS000307 = "s000307";
    public static String codeS000308 = "s000308";
    public static String codeS000804 = "s000804";
    public static String codeS000805 = "s000805";
    public static String codeS000806 = "s000806";
    public static String codeS000807 = "s000807";
    public static String codeS000808 = "s000808";
    public static String codeS000809 = "s000809";
    public static String codeS000810 = "s000810";
    public static String codeS000811 = "s000811";
    public static String codeS000812 = "s000812";
    public static String codeS000813 = "s000813";
    public static String codeS000814 = "s000814";
    public static String codeQ000201 = "q000201";
    public static String codeQ000202 = "q000202";
    /**
     * These aliases copy values from fields declared above them; static fields initialize in
     * textual order, so moving them above their targets would make them null.
     */
    public static String codePayStart = codeS000301;
    public static String codeCoinPayStart = codeS000801;
    public static String codeAccountExists = codeS000305;

    /**
     * Instances come only from init or setUid.
     */
    private PayStatistics() {

    }
    
    /**
	 * 点击付费，提交数据接口
	 */

	public static  void reportPayClick() {
		// Builds a fresh map each call; os is built here directly rather than taken from
		// osVersion.
		HashMap<String, Object> mappayclick = new HashMap<String, Object>();
		String os = "android" + Build.VERSION.RELEASE;
		String sdkversion = SdkEnvironment.getInstance().getSdkVersion();
		String gameversion = gameVersion;
		String gamekey = gameKey;
		String channelId = channel;
		String Udid = NetworkUtils.getUdid(appContext);
		String uids = uid;
		SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String time = ft.format(new Date()).toString();
		mappayclick.put("os", os);
		mappayclick.put("sdkversion", sdkversion);
		mappayclick.put("gameversion", gameversion);
		mappayclick.put("gamekey", gamekey);
		mappayclick.put("channel", channelId);
		mappayclick.put("udid", Udid);
		mappayclick.put("uid", uids);
		mappayclick.put("time", time);
		
		// The signature covers the eight fields already in the map; "sign" is added afterwards, so
		// it is not part of what is signed.
		String sign = SignUtils.sign(mappayclick, SdkEnvironment.getInstance()
				.getSecretKey());
		mappayclick.put("sign", sign);
		LogUtil.debug(logTag, mappayclick.toString());
		// NoOpCallback discards the server's answer, so a failed post is not retried or stored.
		TaskExecutor.execute("POST",
				"ogame_payclick_statistic", mappayclick,
				android.R.raw.loaderror, null, new NoOpCallback());
	}

    
    /**
     * Set by init; used for the udid and for EventStore, though EventStore keeps whatever context
     * it first received.
     */
    private static Context appContext;
	

    /**
     * Order matters: appContext must be set before loadHeaders reads the udid and before
     * EventStore.getInstance. Calling init again overwrites the fields, re-sends saved events and
     * records another startup event.
     */
    public static void init(Context context,String game_version,String pay_key,String unid) {
        if (instance == null) {
            instance = new PayStatistics();
        }
        appContext = context;
        gameVersion = game_version;
        gameKey = pay_key;
        uid = unid;
        instance.loadHeaders();
       
        // Saved lines are queued for upload before the startup event is added.
        EventStore.getInstance(appContext).uploadSavedEvents();
        String event =  buildEvent("",codeQ000103,"","");
        EventStore.getInstance(appContext).addEvent(event);
    }

    /**
     * 跟新用户标识
     *
     * @param user_id
     */
    public static void setUid(String user_id) { 
        // Calling this before init also creates the instance, so later events are built with
        // gameVersion and gameKey still empty.
        if (instance == null) {
            instance = new PayStatistics();
        }
        uid = user_id;
        // Headers are reloaded as well, which picks up any channel change from SdkEnvironment.
        instance.loadHeaders();
    }

    /**
     * Puts value in the value field; tag and extra stay empty.
     */
    public static void recordEvent(final String eventcode,String value) {
        String event =  buildEvent("",eventcode,value,"");
        EventStore.getInstance(appContext).addEvent(event);
    	
    }

    /**
     * Leaves the value field empty.
     */
    public static void recordEventWithExtra(final String extra_tag, String eventcode,String extra_value) {
    	String event =  buildEvent(extra_tag,eventcode,"",extra_value);
        EventStore.getInstance(appContext).addEvent(event);
    }
    
    
    public static void recordEventFull(final String extra_tag, final String eventcode,String value, String extra_value) { 
    	String event =  buildEvent(extra_tag,eventcode,value,extra_value);
        EventStore.getInstance(appContext).addEvent(event);
        
    }
    
    /**
     * Produces 13 fields joined by "|": eventName, osVersion, sdkVersion, gameVersion, gameKey,
     * channel, udid, uid, code, value, time, tag, extra. For example, recordEvent(codeX000101,
     * "5") gives
     * "PayActionEvent|android<release>|<sdk>|<game>|<key>|<channel>|<udid>|<uid>|x000101|5|<time>||".
     */
    private static String buildEvent(final String extra_tag,final String eventcode,String value, String extra_value){
    	String new_code = eventcode;
    	String tag = extra_tag;
    	String extra = extra_value;
    	
    	// Before init this returns "", and addEvent then queues a bare newline.
    	if (instance == null) {
            Log.e(logTag,"Count not init");
            return "";
        }
    	
    	// Null tag and extra become empty, but a null value is appended by StringBuilder as the
    	// text "null".
    	if (tag == null) {
    		tag = "";
    	}

    	if (extra == null) {
    		extra = "";
    	}
    	StringBuilder sb = new StringBuilder();
        sb.append(eventName);
        sb.append("|");
        sb.append(osVersion);
        sb.append("|");
        sb.append(sdkVersion);
        sb.append("|");
        sb.append(gameVersion);
        sb.append("|");
        sb.append(gameKey);
        sb.append("|");
        sb.append(channel);
        sb.append("|");
        sb.append(udid);
        sb.append("|");
        sb.append(uid);
        sb.append("|");
        sb.append(new_code);
        sb.append("|");
        sb.append(value);
        sb.append("|");
    
        // Local time when the line is built, not when it is sent.
        sb.append(currentTimestamp());
        sb.append("|");
        sb.append(tag);
        sb.append("|");
        sb.append(extra);
        
        return sb.toString();
    }
    
    /**
     * An instance method that writes the static header fields; called by both init and setUid.
     */
    private void loadHeaders() {
        eventName = "PayActionEvent";
        osVersion =  "android"+ Build.VERSION.RELEASE;
        sdkVersion = SdkEnvironment.getInstance().getSdkVersion();
        channel = getChannelIdSafe();
        udid = NetworkUtils.getUdid(appContext);
    }
    
    
    /**
     * Same as recordEventFull.
     */
    public static void record(String extra_tag, String eventcode, String value, String extra_value) {
        recordEventFull(extra_tag, eventcode, value, extra_value);
    }

     /**
      * Same as recordEvent with an empty value.
      */
     public static void sendEvent(String eventcode) {
        String event =  buildEvent("",eventcode,"","");
        EventStore.getInstance(appContext).addEvent(event);
    }

    /**
     * Maps null, "null" or "NULL" to ""; other casings such as "Null" are kept.
     */
    private static String getChannelIdSafe() {
        String channelId =  SdkEnvironment.getInstance().getChannelId();
        if (channelId == null || channelId.equals("null") || channelId.equals("NULL")) {
        	channelId = "";
        }

        return channelId;
    }
    
    /**
     * Creates a new formatter on each call, so concurrent callers share no formatter state.
     */
    private static String currentTimestamp() {
        SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return ft.format(new Date()).toString();
    }
}
