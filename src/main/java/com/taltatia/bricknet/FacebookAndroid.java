/*
 * Connects native game code to the Facebook SDK session for login, sign-out, token and expiry,
 * user details and the feed dialog. State is static: the activity, one FacebookAndroid instance
 * made by Initialize, and a UiLifecycleHelper that receives the activity's lifecycle events. The
 * activity must be set through onCreate or setActivity before Initialize, or no helper is built.
 * Session work is posted with runOnUiThread, and results go back to native code through *Native
 * methods, each called while holding NativeGameLib.GetSyncObj().
 */
package com.taltatia.bricknet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;
import com.facebook.widget.WebDialog.OnCompleteListener;
import com.taltatia.mortar.NativeGameLib;

import java.util.Date;

/**
 * Wrapper for Facebook Android SDK
 */
public class FacebookAndroid {

    private String m_accessToken;
    /**
     * Seconds left until the token expires, measured when the token was stored, not counted down
     * afterwards.
     */
    private int m_expiresIn;
    private String m_name;
    private String m_id;
    private static Activity s_activity = null;
    private static FacebookAndroid s_fb = null;
    
    private static UiLifecycleHelper s_fbUiLifecycleHelper = null;
    /**
     * Kept so the constructor can replay onCreate on a helper built after the activity was
     * created.
     */
    private static Bundle s_savedInstanceState = null;
	
    /**
     * If the helper already exists the bundle is forwarded now; otherwise the constructor replays
     * it from s_savedInstanceState.
     */
    public static void onCreate(Bundle savedInstanceState, Activity activity)
    {
        s_savedInstanceState = savedInstanceState;
        
        s_activity = activity;
        if (s_fbUiLifecycleHelper != null)
        {
            s_fbUiLifecycleHelper.onCreate(savedInstanceState);
        }
    }
	
    /**
     * This and the other lifecycle forwarders do nothing until Initialize has built the helper.
     */
    public static void onResume()
    {
        if (s_fbUiLifecycleHelper != null)
        {
            s_fbUiLifecycleHelper.onResume();
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (s_fbUiLifecycleHelper != null)
        {
            s_fbUiLifecycleHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    public static void onPause()
    {
        if (s_fbUiLifecycleHelper != null)
        {
            s_fbUiLifecycleHelper.onPause();
        }
    }

    public static void onDestroy()
    {
        if (s_fbUiLifecycleHelper != null)
        {
            s_fbUiLifecycleHelper.onDestroy();
        }
    }

    public static void onSaveInstanceState(Bundle outState)
    {
        if (s_fbUiLifecycleHelper != null)
        {
            s_fbUiLifecycleHelper.onSaveInstanceState(outState);
        }
    }

	native private static void LoginFinishedNative(String error);
	
	// Login finished
	public static void LoginFinished(String error)
	{
		// Every native entry point in these files takes this same lock, so no two of them run into
		// native code at once.
		synchronized (NativeGameLib.GetSyncObj()) {
			LoginFinishedNative(error);
		}
	}
	
	//Allow login to be suppressed in order to be able to sign out of Facebook
	private static boolean s_clearingCache = false;
	
	/**
	 * The flag is set before closing, so the Login callback that receives the closed state resets
	 * it instead of reporting LoginFinished.
	 */
	public static void ClearCache() {
	    
        FacebookAndroid.GetActivity().runOnUiThread(new Runnable()
        {
			public void run()
			{
                if (Session.getActiveSession() != null)
                {
                    s_clearingCache = true;
                    Session.getActiveSession().closeAndClearTokenInformation();
                }
			}
        });

	}
	
	public static void Login()
	{
	    
	    FacebookAndroid.GetActivity().runOnUiThread(new Runnable()
        {
			public void run() {
			    
		        // With login UI allowed, the callback runs on every state change of the session;
		        // the OPENING state is skipped below.
		        Session.openActiveSession(s_activity, true, new Session.StatusCallback() {

		            // callback when session changes state
		            @Override
		            public void call(Session session, SessionState state, Exception exception) {
		        		synchronized (NativeGameLib.GetSyncObj()) {
		        			if (state != SessionState.OPENING)
		        			{
		        				String error = null;
		        				
		        				if (exception != null)
		        				{
		        					// A cancellation yields "user cancelled"; any other
		        					// exception is reported with its own text.
		        					if (exception instanceof FacebookOperationCanceledException)
		        					{
		        						//Someone cancelled the login window
		        						error = "user cancelled";
		        					}
		        					else
		        					{
		        						error = exception.toString();
		        					}
		        				}

	        					// With a session, the token is stored when it is open, and the
	        					// result is reported unless a ClearCache sign-out is in progress.
	        					// Without one, only CLOSED and CLOSED_LOGIN_FAILED report.
	        					if (session != null)
	        					{
			        				if (session.isOpened())
			        				{
		    	    					// Requires Initialize to have run, as s_fb is written
		    	    					// without a check.
		    	    					s_fb.m_accessToken = session.getAccessToken();
			        					// The millisecond gap divided by 1000 gives seconds; an
			        					// expiry 3,600,000 ms ahead stores 3600.
			        					s_fb.m_expiresIn = (int)((session.getExpirationDate().getTime() - new Date().getTime())/1000);
			        				}
			    					if (!s_clearingCache)
			    					{
			    						LoginFinished(error);
			    					}
			    					else
			    					{
			    						s_clearingCache = false;
			    					}
	        					}
		        				else if (state == SessionState.CLOSED)
		        				{
		        					LoginFinished(error);
		        				}
		        				else if (state == SessionState.CLOSED_LOGIN_FAILED)
		        				{
		        					LoginFinished(error);
		        				}
		        			}
		        		}
		            }
		        });
			}
		});
	}
	
    native private static String GetApplicationIdNative();
	
	native private static void GotUserDetailsNative(String name, String id);
	
	public static void GotUserDetails(String name, String id)
	{
		synchronized (NativeGameLib.GetSyncObj()) {
			GotUserDetailsNative(name, id);
		}
	}

	native private static void GotCurrentSessionInfoNative(String id, String token, String expiry);
	
	public static void GotCurrentSessionInfo(String id, String token, String expiry)
	{
		synchronized (NativeGameLib.GetSyncObj()) {
			GotCurrentSessionInfoNative(id, token, expiry);
		}
	}
	
	//Return some basic info about the current session, if it exists
	//If not, just report nulls
	public static void RequestCurrentSessionInfo()
	{
        // A missing session or missing activity reports three nulls. A closed session is reopened
        // without login UI, so only a cached token can restore it. Then /me is requested on the UI
        // thread.
        Session session = Session.getActiveSession();
		if(session == null)
		{
			GotCurrentSessionInfo(null, null, null);
			return;
		}
		
		if(!session.isOpened())
		{
			// No callback is given, so the result of this reopen is seen only through the /me
			// request below.
			Session.openActiveSession(FacebookAndroid.GetActivity(), false, null);	
		}
		
		Activity activity = FacebookAndroid.GetActivity();
		if(activity == null)
		{
			GotCurrentSessionInfo(null, null, null);
			return;
		}
		
	    activity.runOnUiThread(new Runnable()
        {
			public void run()
			{
                Request.executeMeRequestAsync(Session.getActiveSession(), new Request.GraphUserCallback() {

                    public void onCompleted(GraphUser user, Response response) {
                    	if(user == null)
                    	{
                			GotCurrentSessionInfo(null, null, null);
                    	}
                    	else
                    	{
                			String token = Session.getActiveSession().getAccessToken();
                			// Seconds left as a decimal string; a token expiring in 90 minutes
                			// gives "5400".
                			String expiry = ""+ (int)((Session.getActiveSession().getExpirationDate().getTime() - new Date().getTime())/1000);	//convert to seconds left
                			GotCurrentSessionInfo(user.getId(), token,expiry);
                    	}
                    }

                });
            }
        });
	}
	
	private static String s_applicationId;
	
	/**
	 * Resets the instance fields and stores the application id in the static field read by
	 * GetApplicationId. With an activity already set, it builds the helper and replays onCreate
	 * and onResume, because the activity has passed those points. An exception is logged and the
	 * instance is still created.
	 */
	public FacebookAndroid(String applicationId) {

        // get application id
		s_applicationId = applicationId;

        m_name = "";
        m_id = "";
        m_accessToken = null;
        m_expiresIn = 0;
	    
        try {

        	if(s_activity != null)
        	{
            	s_fbUiLifecycleHelper = new UiLifecycleHelper(s_activity, new Session.StatusCallback() {
            		    @Override
            		    public void call(Session session, SessionState state, Exception exception) {
        					// Any state change clears the sign-out flag, whatever the state.
        					s_clearingCache = false;
            		    }
            		});

    	        s_fbUiLifecycleHelper.onCreate(s_savedInstanceState);
                s_fbUiLifecycleHelper.onResume();
        	}

        } catch (Exception e) {
        	Log.e("com.taltatia.FacebookAndroid", "Exc: " + e);
        }
	}
	
	/**
	 * Only the instance is dropped; the helper, activity and application id stay, and Initialize
	 * may create a new instance.
	 */
	public static void Destroy()
	{
		if (s_fb != null)
		{
			s_fb= null;
		}
	}
	
	public static void Initialize(String applicationId)
	{
		// Later calls are ignored while an instance exists, even with a different application id.
		if (s_fb == null)
		{
			s_fb = new FacebookAndroid(applicationId);
		}
	}
	
	/**
	 * Tries the cached token first, then the active session's token, which is stored as well. An
	 * empty string counts as no token, and with no instance the result is false.
	 */
	public static boolean HasToken()
	{
		FacebookAndroid fb = s_fb;
		boolean result = false;
		if (fb != null)
		{
			if (fb.m_accessToken != null && !fb.m_accessToken.isEmpty())
			{
				result = true;
			}
			else
			{
		        Session session = Session.getActiveSession();
		        if (session != null)
		        {
		        	fb.m_accessToken = session.getAccessToken();
		        	result = (fb.m_accessToken != null && !fb.m_accessToken.isEmpty());
		        }
			}
		}
		return result;
	}
	
	/**
	 * Requires Initialize, as s_fb is read without a check; the same holds for GetExpiresIn and
	 * GetName.
	 */
	public static String GetToken()
	{
		return s_fb.m_accessToken;
	}
	
	/**
	 * Before Initialize the id is fetched from native code and kept in the static field; after it,
	 * the id given to the constructor is returned.
	 */
	public static String GetApplicationId()
	{
		if (s_fb == null)
		{
			synchronized (NativeGameLib.GetSyncObj()) {
				FacebookAndroid.s_applicationId = GetApplicationIdNative();
			}
		}
		return FacebookAndroid.s_applicationId;
	}
	
	public static int GetExpiresIn()
	{
		return s_fb.m_expiresIn;
	}
	
	/**
	 * The /me result is stored for GetName. Two empty strings are reported when there is no user
	 * or no instance.
	 */
	public static void GetUserDetails()
	{
		FacebookAndroid.GetActivity().runOnUiThread(new Runnable()
        {
        	public void run() {
                // make request to the /me API
                Request.executeMeRequestAsync(Session.getActiveSession(), new Request.GraphUserCallback() {

                    public void onCompleted(GraphUser user, Response response) {
                    	if(user != null && s_fb != null)
                    	{
                            s_fb.m_name = user.getName();
                            s_fb.m_id =  user.getId();
                            GotUserDetails(s_fb.m_name, s_fb.m_id);
                    	}
                    	else
                    	{
                            GotUserDetails("", "");
                    	}
                    }
                });
        	}
		});
	}
	
	public static String GetName()
	{
		return s_fb.m_name;
	}

	//FEED POST CALLBACK

    private native void FeedPostResultNative( int status);
	
    /**
     * Shows the feed dialog directly when a session is open. Otherwise it first opens one with
     * login UI. CLOSED and CLOSED_LOGIN_FAILED report STATUS_NOT_SIGNED_IN; other states report
     * nothing. The callback is removed once it shows the dialog or reports, so a later token
     * refresh or sign-out doesn't do either again.
     */
    public static void FeedPost(final String message, final String link,
    		                    final String picture, final String name,
		                        final String caption, final String description) {
        final Activity activity = GetActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Session session = Session.getActiveSession();
        
                if (session != null && session.isOpened()) {
                    FacebookAndroid.FeedPostShow(message, link, picture, name, caption, description);
                } else {
                    Session.openActiveSession(s_activity, true, new Session.StatusCallback() {
            
                        // callback when session changes state
                        @Override
                        public void call(Session newSession, SessionState state, Exception exception) {
                            synchronized (NativeGameLib.GetSyncObj()) {
                                // Token and expiry are stored before the dialog opens, as in
                                // Login.
                                if (newSession.isOpened() == true) {
                                    newSession.removeCallback(this);
                                    s_fb.m_accessToken = newSession.getAccessToken();
                                    s_fb.m_expiresIn = (int)((newSession.getExpirationDate().getTime() - new Date().getTime())/1000);
                
                                    // runOnUiThread makes sure the dialog is built on the UI
                                    // thread.
                                    FacebookAndroid.GetActivity().runOnUiThread(new Runnable() {
                        
                                        @Override
                                        public void run()
                                        {
                                            FacebookAndroid.FeedPostShow(message, link, picture, name, caption, description);
                        
                                        }
                                    });
                                } else {
                                    if (state == SessionState.CLOSED || state == SessionState.CLOSED_LOGIN_FAILED) {
                                        newSession.removeCallback(this);
                                        synchronized (NativeGameLib.GetSyncObj()) {
                                            // Instance native method, so s_fb must exist; the
                                            // nested synchronized re-enters the monitor already
                                            // held.
                                            s_fb.FeedPostResultNative(FacebookSocialService.STATUS_NOT_SIGNED_IN);
                                        }
                                    }
                                }
                            }
                        }
                    });
                }
            }
        });
    }
    
    /**
     * Must run on the UI thread; both callers reach it through runOnUiThread. The parameters map
     * one to one onto the feed dialog's fields.
     */
    private static void FeedPostShow(String message, String link, String picture, String name, String caption, String description)
    {
	    Bundle params = new Bundle();
	    params.putString("name", name);
	    params.putString("caption", caption);
	    params.putString("description", description);
	    params.putString("picture", picture);
	    params.putString("link", link);
	    params.putString("message", message);
	    
	    
	    // use the web dialog, not the "app" dialog
	    WebDialog feedDialog = (
	    		new WebDialog.Builder(s_activity, Session.getActiveSession(), "feed", params))
				.setOnCompleteListener(new OnCompleteListener() {

					@Override
					public void onComplete(Bundle values, FacebookException error) 
					{
						// Every branch below overwrites this start value. No error with a post id
						// gives SUCCESS, and no error without one gives CANCELLED. A cancel
						// exception gives CANCELLED and any other error gives FAILED.
						int status = FacebookSocialService.STATUS_UNKNOWN;
						if (error == null)
						{
							// A post id means the story was posted
		                    final String postId = values.getString("post_id");
		                    if (postId != null)
		                    {
		                    	status = FacebookSocialService.STATUS_SUCCESS;
		                    } else
		                    {
		                    	status = FacebookSocialService.STATUS_CANCELLED;
		                    	
		                    }
						}
						else
						{
			    			
			    			if (error instanceof FacebookOperationCanceledException )
			    			{
			    				//User cancelled
			    				status = FacebookSocialService.STATUS_CANCELLED;
			    			} else
			    			{
			    				status = FacebookSocialService.STATUS_FAILED;
			    			}
						}
		    			
		    			synchronized (NativeGameLib.GetSyncObj()) {
		    				s_fb.FeedPostResultNative(status);
		    			}

					}

				}).build();
	    
	    // The full-screen flag hides the status bar over the dialog.
	    final Window dialog_window = feedDialog.getWindow();
        dialog_window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    feedDialog.show();
    	
    	
    }

	/**
	 * FacebookSocialService also reads this activity through GetActivity.
	 */
	public static void setActivity(Activity activity) {

		s_activity = activity;
	}
	
	public static Activity GetActivity()
    {
        return s_activity;
    }
	
}
