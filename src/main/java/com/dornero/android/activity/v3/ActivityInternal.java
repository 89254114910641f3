/*
 * Opens one configured activity for the host game and reports its outcomes through an
 * ActivityH5Callback. The constructor loads the activity's JSON description by id into content,
 * and setCallback supplies the receiver; every outcome is dropped while that receiver is null.
 * show() first checks the network. Then, by content.type, it either hands off to the native view
 * of the plugin registered as activity_h5 or loads content.h5_url in an ActivityWebDialog with a
 * ConmonJs object bound to the page. Plugin results are reposted to the activity's UI thread
 * through the small Runnable classes, while page events reach the callback through
 * JsCallbackBridge.
 */
package com.dornero.android.activity.v3;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.s1.data.json.JsonArrayBuilder;
import com.s1.data.json.JsonMapper;
import com.s1.data.json.JsonParams;
import com.s1.lib.internal.ResourceManager;
import com.s1.lib.plugin.PluginManager;
import com.s1.lib.plugin.interfaces.ActivityV3Interface;
import com.privebex.lib.util.LogUtil;
import com.s1.lib.utils.NetworkUtils;
import com.dornero.android.activity.v3.api.ActivityApi;
import com.dornero.android.activity.v3.bean.ActivityContent;
import com.dornero.android.activity.v3.dialog.WebDialog;
import com.dornero.android.activity.v3.jsv2.ConmonJs;
import com.dornero.android.activity.v3.jsv2.WebBaseJs;
import com.dornero.android.activity.v3.manager.ActivityV3Manager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public final class ActivityInternal
{

	private final String logTag = "ActivityInternal";
	private int activityId;
	private int state;
	/**
	 * Package-private, like content and callback, because ActivityWebDialog, JsCallbackBridge and
	 * ShowActivityRunnable read them directly.
	 */
	Activity activity;
	ActivityContent content;
	ActivityV3Interface.ActivityH5Callback callback;

	
	/**
	 * Resolves the activity by id through ActivityV3Manager and maps its JSON onto
	 * ActivityContent. A parse failure is logged and leaves content null, a case
	 * ShowActivityRunnable handles by catching what show() throws.
	 */
	public ActivityInternal(Activity activity, int activityId, int mode)
	{
		this.activityId = activityId;
		this.state = -1;
		this.activity = activity;
		String json = ActivityV3Manager.getActivityJsonById(activityId);
	
		try
		{
			this.content = new JsonMapper().fromJson(json,ActivityContent.class);
		} catch (Exception e) {
			Log.e("ActivityInternal","parser activity content happened exception.");
			e.printStackTrace();
		}
	}

	/**
	 * The page's JS object reveals the web view from onInitialize, which runs on the first reply to
	 * the loaded page, so the dialog shows its spinner until then.
	 */
	private WebBaseJs createJsInterface(final WebDialog dialog) 
	{
	    ConmonJs mConmonJs=null;
		String type = content.type;
		if (!type.equals("")) {
			mConmonJs = new ConmonJs(this.activity,activityId,this.content,dialog.getWebView())
			{
				@Override
				protected final void onInitialize() 
				{
					dialog.showWebView();
				}
			};
		}
		mConmonJs.setJsListener(new JsCallbackBridge(this,dialog));
		return mConmonJs;
	}

	private void showActivityView2() 
	{
		try {
			PluginManager pluginManager = PluginManager.getInstance((Context)null);
			ActivityV3Interface api = (ActivityV3Interface)pluginManager.getPlugin("activity_h5");
			api.showActivityView(this.activity,this.activityId,new ActivityV3Interface.ActivityV3Callback()
			{
				
				public void onExit() {
					if (ActivityInternal.this.activity != null) {
						ActivityInternal.this.activity.runOnUiThread(new ReturnToGameRunnable(ActivityInternal.this,ActivityInternal.this.callback,"",0));
					}
				}

				
				public void onFailed(int code, String msg) {
					if (ActivityInternal.this.activity != null) {
						ActivityInternal.this.activity.runOnUiThread(new FailedCallbackRunnable(ActivityInternal.this,ActivityInternal.this.callback,ActivityInternal.this.content.custom_event_id,code,msg));
					}
				}

				
				public void onPayMoney(String order) {
					if (ActivityInternal.this.activity != null) {
						ActivityInternal.this.activity.runOnUiThread(new PayMoneyRunnable(ActivityInternal.this,ActivityInternal.this.callback,order));
					}
				}

				
				public void onPutAwards(String awards) {
					JsonParams params = new JsonParams();
					JsonArrayBuilder awardArray = new JsonArrayBuilder();
					try {
						JSONArray jsonArray = new JSONObject(awards).getJSONArray("award_list");
						for(int i = 0;i<jsonArray.length();i++)
						{
							JSONObject item = jsonArray.getJSONObject(i);
							String awardId = String.valueOf(item.getInt("award_id"));
							
							JsonParams awardItem = new JsonParams();
							awardItem.put("pz_identity", awardId);
							awardItem.put("pz_num", Integer.valueOf(1));
							awardArray.add(awardItem);
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					params.put("prizes", awardArray);
					if (ActivityInternal.this.activity != null)
						ActivityInternal.this.activity.runOnUiThread(new PutAwardsRunnable(ActivityInternal.this,ActivityInternal.this.callback,params.toString()));
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			
			ActivityV3Interface.ActivityH5Callback localCallback = this.callback;
			String eventId = this.content.custom_event_id;
			if (this.activity != null) {
				this.activity.runOnUiThread(new FailedCallbackRunnable(this,localCallback,eventId,-1,"see log."));
			}
		}
	}

	private void notifyReturnToGame(ActivityV3Interface.ActivityH5Callback callback,int code,String msg) {
		if(activity != null) {
			activity.runOnUiThread(new ReturnToGameRunnable(this,callback,msg,code));
		}
	}

	private void notifyPutAwards(ActivityV3Interface.ActivityH5Callback callback, String awards){
		if(activity != null) {
			activity.runOnUiThread(new PutAwardsRunnable(this,callback,awards));
		}
	}

	private void notifyFailed(ActivityV3Interface.ActivityH5Callback callback ,String type ,int code ,String msg) {
		if(activity != null) {
			activity.runOnUiThread(new FailedCallbackRunnable(this,callback,type,code,msg));
		}
	}
   
	private void parseContent(String json) {
		try {
			content = new JsonMapper().fromJson(json,ActivityContent.class);
		} catch (Exception e) {
			Log.e("ActivityInternal","parser activity content happened exception.");
			e.printStackTrace();
		}
	}

	/**
	 * Posts the extra map for this activity with NoOpServerCallback, so neither success nor a
	 * server error reaches the game.
	 */
	private void reportExtraInfo(Map<String, Object> extraInfo) {
		ActivityApi.postUserInfoV2(activityId,extraInfo,new NoOpServerCallback(this));
	}

    private ConmonJs.JsListener createJsCallback(WebDialog dialog){
    	return new JsCallbackBridge(this,dialog);
    }

    private void notifyPayMoney(ActivityV3Interface.ActivityH5Callback callback,String order){
    	if(activity != null){
    		activity.runOnUiThread(new PayMoneyRunnable(this,callback,order));
    	}
    }

    /**
     * Opens the wish-pool view through the activity_h5 plugin, passing the ticket count taken from
     * extra; both failure paths below report -1 with the same message.
     */
    private void showWishPoolActivity(Map<String, Object> extra){
    	int wishTicketNum =0;
	    try {
		   // The cast requires an Integer under wishTicketNum: a null extra, a missing key
		   // (unboxing null) or a Long or String value throws here, and the view is never opened.
		   wishTicketNum = (Integer)extra.get("wishTicketNum");
		}catch(Exception ex){
			ex.printStackTrace();
    		ActivityV3Interface.ActivityH5Callback localCallback = this.callback;
		    final String type = this.content.custom_event_id;
			if (this.activity != null) {
				this.activity.runOnUiThread(new FailedCallbackRunnable(this,localCallback,type,-1,"not found wishTicketNum "));
			}
			return;
		}

	    try {
			PluginManager pluginManager = PluginManager.getInstance((Context)null);
			ActivityV3Interface api = (ActivityV3Interface)pluginManager.getPlugin("activity_h5");
			// Uses the overload that takes a ticket count; unlike the typed-bag branch of show(),
			// onPutAwards here forwards the plugin's awards string unchanged.
			api.showActivityView(this.activity,this.activityId,wishTicketNum,new ActivityV3Interface.ActivityV3Callback()
			{
				
				// Exit becomes returnToGame with an empty message and code 0, the same as a back
				// press in the web dialog.
				public void onExit() {
					if (ActivityInternal.this.activity != null) {
						ActivityInternal.this.activity.runOnUiThread(new ReturnToGameRunnable(ActivityInternal.this,ActivityInternal.this.callback,"",0));
					}
				}

				
				public void onFailed(int code, String msg) {
					if (ActivityInternal.this.activity != null) {
						ActivityInternal.this.activity.runOnUiThread(new FailedCallbackRunnable(ActivityInternal.this,ActivityInternal.this.callback,ActivityInternal.this.content.custom_event_id,code,msg));
					}
				}

				
				public void onPayMoney(String order) {
					if (ActivityInternal.this.activity != null) {
						ActivityInternal.this.activity.runOnUiThread(new PayMoneyRunnable(ActivityInternal.this,ActivityInternal.this.callback,order));
					}
				}

				
				public void onPutAwards(String awards) {
					if (ActivityInternal.this.activity != null)
						ActivityInternal.this.activity.runOnUiThread(new PutAwardsRunnable(ActivityInternal.this,ActivityInternal.this.callback,awards));
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			
			ActivityV3Interface.ActivityH5Callback localCallback = this.callback;
			String eventId = this.content.custom_event_id;
			if (this.activity != null) {
				this.activity.runOnUiThread(new FailedCallbackRunnable(this,localCallback,eventId,-1,"not found wishTicketNum "));
			}
		}
    }
	
	/**
	 * Set this before show(): each runnable copies the callback when it is created, so a later
	 * call does not reach results already queued on the UI thread.
	 */
	public final void setCallback(ActivityV3Interface.ActivityH5Callback callback)
	{
		this.callback = callback;
	}
	
	/**
	 * Opens the activity described by content; extra is used only by the wish-pool and web
	 * branches, and jsType only by the web branch.
	 */
	public final void show(Map<String, Object> extra, int jsType)
	{
		// With no network nothing opens: the failure carries code -75124, the localized
		// NETWORK_ERROR text and the activity's custom_event_id.
		if(!NetworkUtils.isNetworkAvailable(this.activity))
		{
			ResourceManager mResourceManager = ResourceManager.getInstance(this.activity);
			String errorMsg = mResourceManager.getString("NETWORK_ERROR");
			
			ActivityV3Interface.ActivityH5Callback localCallback = this.callback;
			String eventId = this.content.custom_event_id;
			if (this.activity != null) {
				this.activity.runOnUiThread(new FailedCallbackRunnable(this,localCallback,eventId,-75124,errorMsg));
			}
			return ;
		}
		
		final ActivityWebDialog mWebDialog = new ActivityWebDialog(this,this.activity);
	
		String type = content.type;
		// Routing by content.type: tencent_awards_bag and sim_type_bag use the plugin's native
		// view in the else branch, gbsg_wishPool uses showWishPoolActivity, and any other type
		// loads the H5 page in the web dialog.
		if (!type.equals("tencent_awards_bag") 
			&& !type.equals("sim_type_bag")) 
		{
		
		  if(type.equals("gbsg_wishPool")){
			showWishPoolActivity(extra);	
		  }	
		  else{
			 ConmonJs JsInterface = null;
			 if (!this.content.type.equals("")) {
	    		JsInterface = new ConmonJs(this.activity,activityId,this.content,mWebDialog.getWebView())
	    		{
	    			@Override
	    			protected final void onInitialize() 
	    			{
	    				mWebDialog.showWebView();
	    			}
	    		};
	   	     }
    	       // Awards, payment and return-to-game events from the page go through
    	       // JsCallbackBridge, which calls this.callback directly; return-to-game also
    	       // dismisses the dialog.
    	       JsInterface.setJsListener(new JsCallbackBridge(this,mWebDialog));
			mWebDialog.setJsListener(JsInterface);
			// Exposes the JS object to page script under each interface name it reports.
			mWebDialog.addJsInterface(JsInterface, JsInterface.getNativeJsInterfaces());
			
			String h5Url = this.content.h5_url;
			// Extra info travels as one query parameter, JSON-encoded and then URL-encoded:
			// {"k":1} added to page?a=1 gives page?a=1&extra_info=%7B%22k%22%3A1%7D, and a URL
			// without '?' gets ?extra_info= instead. A null or empty map leaves the URL unchanged.
			if ((extra !=null) && (extra.size()!=0)) {
				String params = "";
				try {
					params = URLEncoder.encode(new JsonMapper().toJson(extra),"utf-8");
				} catch (UnsupportedEncodingException ex) {
					ex.printStackTrace();
				}
				if (h5Url.contains("?")) {
					h5Url = h5Url + "&extra_info=" + params;
				} else {
					h5Url = h5Url + "?extra_info=" + params;
				}
				// With jsType 3 or more the same map is also posted to the server;
				// showActivityViewV2 passes 2, so it never does.
				if (jsType >= 3)
					{
						reportExtraInfo(extra);
					}
			}
			LogUtil.log("ActivityInternal","show url:" + h5Url);
			mWebDialog.showPage(h5Url,null);
		  }
		}
		else{

		  // Typed bags open through the plugin registered as activity_h5; each of its results is
		  // reposted to the activity's UI thread and skipped when activity is null.
		  try {
			PluginManager pluginManager = PluginManager.getInstance((Context)null);
			ActivityV3Interface api = (ActivityV3Interface)pluginManager.getPlugin("activity_h5");
			api.showActivityView(this.activity,this.activityId,new ActivityV3Interface.ActivityV3Callback()
			{
				
				// Exit becomes returnToGame with an empty message and code 0.
				public void onExit() {
					if (ActivityInternal.this.activity != null) {
						ActivityInternal.this.activity.runOnUiThread(new ReturnToGameRunnable(ActivityInternal.this,ActivityInternal.this.callback,"",0));
					}
				}

				
				public void onFailed(int code, String msg) {
					if (ActivityInternal.this.activity != null) {
						// Failures keep the plugin's code and message and add the activity's
						// custom_event_id.
						ActivityInternal.this.activity.runOnUiThread(new FailedCallbackRunnable(ActivityInternal.this,ActivityInternal.this.callback,ActivityInternal.this.content.custom_event_id,code,msg));
					}
				}

				
				public void onPayMoney(String order) {
					if (ActivityInternal.this.activity != null) {
						ActivityInternal.this.activity.runOnUiThread(new PayMoneyRunnable(ActivityInternal.this,ActivityInternal.this.callback,order));
					}
				}

				
				// Reshapes the plugin's award_list into a prizes list with one prize of count 1
				// per award: award_id 7 becomes pz_identity "7" with pz_num 1. A parse error is
				// only logged, so prizes keeps the entries added before it and may be empty.
				public void onPutAwards(String awards) {
					JsonParams params = new JsonParams();
					JsonArrayBuilder awardArray = new JsonArrayBuilder();
					try {
						JSONArray jsonArray = new JSONObject(awards).getJSONArray("award_list");
						for(int i = 0;i<jsonArray.length();i++)
						{
							JSONObject item = jsonArray.getJSONObject(i);
							String awardId = String.valueOf(item.getInt("award_id"));
							
							JsonParams awardItem = new JsonParams();
							awardItem.put("pz_identity", awardId);
							awardItem.put("pz_num", Integer.valueOf(1));
							awardArray.add(awardItem);
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					params.put("prizes", awardArray);
					if (ActivityInternal.this.activity != null)
						ActivityInternal.this.activity.runOnUiThread(new PutAwardsRunnable(ActivityInternal.this,ActivityInternal.this.callback,params.toString()));
				}
			});
			} catch (Exception e) {
				// Any exception while looking up or calling the plugin becomes a -1 failure with
				// the message see log.
				e.printStackTrace();
			
				ActivityV3Interface.ActivityH5Callback localCallback = this.callback;
				String eventId = this.content.custom_event_id;
				if (this.activity != null) {
					this.activity.runOnUiThread(new FailedCallbackRunnable(this,localCallback,eventId,-1,"see log."));
				}
			}
		}
	}
	
}
