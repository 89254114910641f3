/*
 * Connects native game code to Amazon GameCircle achievements, leaderboards and the local player's
 * profile through one static instance that every static entry point reads. The expected order is
 * setActivity, then Initialise (which checks for the api_key.txt asset and two manifest
 * activities), then onResume, which initialises the client with agsGameCallback; once
 * onServiceReady fires, the client is stored, the instance goes online, the player's sign-in state
 * is queried and the achievement list is cached. Each request method returns early unless the
 * instance exists and is online, and its asynchronous answer goes back to native code through a
 * static wrapper that takes NativeGameLib's sync object before calling a native method. The int
 * pointer arguments are passed through unchanged. onPause takes the instance offline and releases
 * the client, and Destroy drops the instance.
 */
package com.taltatia.mortar;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.util.Log;

import com.amazon.ags.api.AGResponseCallback;
import com.amazon.ags.api.AGResponseHandle;
import com.amazon.ags.api.AmazonGames;
import com.amazon.ags.api.AmazonGamesCallback;
import com.amazon.ags.api.AmazonGamesClient;
import com.amazon.ags.api.AmazonGamesFeature;
import com.amazon.ags.api.AmazonGamesStatus;
import com.amazon.ags.api.achievements.Achievement;
import com.amazon.ags.api.achievements.GetAchievementsResponse;
import com.amazon.ags.api.achievements.UpdateProgressResponse;
import com.amazon.ags.api.leaderboards.GetPlayerScoreResponse;
import com.amazon.ags.api.leaderboards.GetScoresResponse;
import com.amazon.ags.api.leaderboards.LeaderboardsClient;
import com.amazon.ags.api.leaderboards.Score;
import com.amazon.ags.api.leaderboards.SubmitScoreResponse;
import com.amazon.ags.api.profiles.Player;
import com.amazon.ags.api.profiles.RequestPlayerProfileResponse;
import com.amazon.ags.constants.LeaderboardFilter;

import java.util.EnumSet;
import java.util.List;

public class GameCircleManager
{
	private static final String TAG = "com.taltatia.mortar.GameCircleManager";
    /**
     * The single instance used by every static method; Initialise or onResume create it and
     * Destroy clears it, after which all requests and native notifications are dropped.
     */
    private static GameCircleManager s_instance = null;

	/**
	 * Must be set through setActivity before Initialise or onResume, because the key check and the
	 * manifest lookups dereference it directly.
	 */
	private static Activity s_activity = null;

    /**
     * Fully qualified activity names that are compared for exact equality against the activities
     * the package declares; Initialise reports success only when both are found.
     */
    private static final String AmazonAuthActivityName = "com.amazon.identity.auth.device.authorization.AuthorizationActivity";
    private static final String GameCircleUIActivityName = "com.amazon.ags.html5.overlay.GameCircleUserInterface";

	/**
	 * Only valid after onServiceReady has stored it; every request method checks IsOnline before
	 * using it.
	 */
	private AmazonGames m_agsGameClient;
	/**
	 * Stays null until the getAchievements request started in onServiceReady completes.
	 */
	private List<Achievement> m_achievements = null;
	/**
	 * Set to true in onServiceReady and set to false in onServiceNotReady and onPause, so IsOnline
	 * reflects the last service event.
	 */
	private boolean m_isOnline = false;
	
	/**
	 * The feature set that onResume passes to AmazonGamesClient.initialize.
	 */
	private EnumSet<AmazonGamesFeature> m_agsGameFeatures = EnumSet.of(AmazonGamesFeature.Achievements, AmazonGamesFeature.Leaderboards, AmazonGamesFeature.Whispersync);
	
	/**
	 * Handed to AmazonGamesClient.initialize by onResume; the service reports through these two
	 * methods whether the client can be used.
	 */
	private AmazonGamesCallback agsGameCallback = new AmazonGamesCallback() {
		@Override
		public void onServiceNotReady(final AmazonGamesStatus status) {
			Log.d(TAG, "GameCircleManager onServiceNotReady");
			// Every not-ready status takes the instance offline, and the switch below only logs; a
			// status it does not list is not logged. This clears the flag of the instance that
			// owns this callback, while onServiceReady writes through s_instance.
			m_isOnline = false;
			switch(status) {
			case NOT_AUTHENTICATED:
				Log.i(TAG, "GameCircle NOT_AUTHENTICATED");
			break;
			case NOT_AUTHORIZED:
				Log.i(TAG, "GameCircle NOT_AUTHORIZED");
				break;
			case CANNOT_BIND:
				Log.i(TAG, "GameCircle CANNOT_BIND");
				break;
			case CANNOT_AUTHORIZE:
				Log.i(TAG, "GameCircle CANNOT_AUTHORIZE");
				break;
			case SERVICE_NOT_OPTED_IN:
				Log.i(TAG, "GameCircle SERVICE_NOT_OPTED_IN");
				break;
			}
		}


		@Override
		public void onServiceReady(final AmazonGamesClient client) {
			Log.d(TAG, "GameCircleManager onServiceReady");
			
			if (s_instance == null) {
				Log.e(TAG, "GameCircleManager instance is null. This should not ever be the case!");
				return;
			}
			s_instance.m_isOnline = true;
			s_instance.m_agsGameClient = client;
			// Runs only after the online flag and the client are set, because CheckPlayerSignedIn
			// needs both.
			CheckPlayerSignedIn();
			
			// The achievement list is fetched once per instance; a later onServiceReady (for
			// example after a pause and resume) reuses the cached list.
			if(s_instance.m_achievements == null && s_instance.m_agsGameClient != null)
			{
				//Get available achievements.
				s_instance.m_agsGameClient.getAchievementsClient().getAchievements().setCallback(new AGResponseCallback<GetAchievementsResponse>() {
						@Override
						public void onComplete(GetAchievementsResponse result) {
						// From here on HasGotAchievementInfo returns true, and
						// GetProgressForAchievement can search this list. After Destroy it is dropped.
						if (s_instance != null)
							s_instance.m_achievements = result.getAchievementsList(); //Store achievements for caching. 
					}
		        });
			}
		}
	};

	/**
	 * These are implemented in the native library and are reached only through the static wrappers
	 * below, which take the shared lock and drop the call when no instance exists.
	 */
	private native void PlayerSignedInNative(String playerAlias);
 	private native void PlayerSignedOutNative(String playerAlias);
  
	/**
	 * Holding NativeGameLib's sync object serialises this notification with the other native calls
	 * made under the same lock.
	 */
	public static void PlayerSignedIn(String playerAlias)
	{
		synchronized(NativeGameLib.GetSyncObj())
		{	
			if (s_instance != null)
			{
				s_instance.PlayerSignedInNative(playerAlias);
			}
		}
	}

	public static void PlayerSignedOut(String playerAlias)
	{
		synchronized(NativeGameLib.GetSyncObj())
		{	
			if (s_instance != null)
			{
				s_instance.PlayerSignedOutNative(playerAlias);
			}
		}	
	}

	/**
	 * Requests the local player's profile; the answer reaches native code as a sign-in carrying
	 * the alias, or as a sign-out when no player is authenticated.
	 */
	private void CheckPlayerSignedIn() 
	{
		if(m_isOnline && s_instance != null)
		{
			/* Retrieve the current authenticated local player's profile. */
			s_instance.m_agsGameClient.getProfilesClient().getLocalPlayerProfile().setCallback(new AGResponseCallback<RequestPlayerProfileResponse>() {
	
				@Override
				public void onComplete(RequestPlayerProfileResponse result) {
	
					Log.d(TAG, "getLocalPlayerProfile onComplete result: "+ result);
	
					//get the player profile, which is valid if a player was 
					//authenticated.
					final Player localPlayer = result.getPlayer();
	
					if (localPlayer != null){
						
						/* get the local player's alias. */
						PlayerSignedIn(localPlayer.getAlias());
					}
					else {
						
						// An empty alias is sent, since there is no player to name.
						PlayerSignedOut("");
					}
	
				}
			});
		}
	}

    /**
     * The asset is opened and closed at once just to test that it exists; any exception, including
     * a missing file, makes this return false and disables setup.
     */
    public boolean CheckAPIKeyExist()
    {
    	boolean apiKeyExist = false;
    	AssetManager assetManager = s_activity.getResources().getAssets();
    	try
    	{
    		assetManager.open("api_key.txt").close();
    		apiKeyExist = true;
    	}
    	catch(Exception e)
    	{
    		Log.d(TAG, "api_key.txt not found");
    	}
    	return apiKeyExist;
    }
  	
    /**
     * Creates the instance if needed, then starts client initialisation on every resume while the
     * key file exists; the outcome arrives later through agsGameCallback, not through a return
     * value.
     */
    public static void onResume(){
		
    	if(s_instance == null){
    		s_instance = new GameCircleManager();
    	}
    	
    	if(!s_instance.CheckAPIKeyExist())
    	{
    		return;
    	}
    	
    	// In practice only the activity check can fail here, because the instance and both of its
    	// fields were set above; without an activity nothing is initialised.
    	if (s_activity != null && s_instance != null && s_instance.agsGameCallback != null && s_instance.m_agsGameFeatures != null)
    	{
    		try
    		{
    			AmazonGamesClient.initialize(s_activity, s_instance.agsGameCallback, s_instance.m_agsGameFeatures);
    		}
    		catch (Exception e)
		    {
	    		// Initialisation errors are only logged, so the instance stays offline until a
	    		// later resume succeeds.
	    		Log.e(TAG, "Exception thrown trying to initialise GameCircle: " + e.toString());
		    }
		}
	}

    public static void onPause(){
    	try
    	{
	    	// Any exception from release is logged and swallowed, so pausing never throws from
	    	// here. Released, the client is offline until the next onServiceReady.
	    	if (s_instance != null)
	    	{
	    		s_instance.m_isOnline = false;
	    	}
	    	// Called even when no instance exists; releasing does not clear s_instance.
	    	AmazonGamesClient.release();
    	}
        catch (Exception e)
        {
        	Log.e(TAG, "Exception thrown trying to release GameCircle: " + e.toString());
        }
	}
    
    /**
     * Reads the declared activities from the package manager and returns true on the first exact
     * name match; any failure during the lookup is logged and counted as not declared.
     */
    public boolean IsAmazonAuthActivityDeclared()
    {
		try
		{
			PackageInfo packageInfo = s_activity.getPackageManager().getPackageInfo(s_activity.getPackageName(), PackageManager.GET_ACTIVITIES);
	 		ActivityInfo[] allActivities = packageInfo.activities;

	 		for (ActivityInfo activity : allActivities) 
	 		{
	 			if (activity.name.equals(AmazonAuthActivityName)){
	 				return true;
	 			}
	 		}
		}
		catch (Exception e)
		{
			Log.e(TAG, "Couldn't find activity package info: "+s_activity.getPackageName());
		}
		return false;
  	}

    /**
     * Same lookup as IsAmazonAuthActivityDeclared, but searching for the GameCircle UI activity.
     */
    public boolean IsGameCircleUIActivityDeclared()
    {
		try
		{
			PackageInfo packageInfo = s_activity.getPackageManager().getPackageInfo(s_activity.getPackageName(), PackageManager.GET_ACTIVITIES);
	 		ActivityInfo[] allActivities = packageInfo.activities;

	 		for (ActivityInfo activity : allActivities) 
	 		{
	 			if (activity.name.equals(GameCircleUIActivityName)){
	 				return true;
	 			}
	 		}
		}
		catch (Exception e)
		{
			Log.e(TAG, "Couldn't find activity package info: "+s_activity.getPackageName());
		}
		return false;
  	}
    
	public static void setActivity(Activity activity)
    {
		s_activity = activity;
    }
  	

	/**
	 * Returns true only when the key file exists, this call creates the instance and both
	 * activities are declared; a call made after the instance already exists returns false. The
	 * instance is kept even when a manifest check fails, and onResume does not repeat those
	 * checks.
	 */
	public static boolean Initialise() 
	{
		boolean result = false; 
		
		//The key check only needs s_activity, so a temporary instance works before s_instance exists.
		GameCircleManager keyChecker = (s_instance != null) ? s_instance : new GameCircleManager();
		if(!keyChecker.CheckAPIKeyExist())
    	{
    		return false;
    	}
		
		if(s_instance == null)
		{
			s_instance = new GameCircleManager();
			
			if(!s_instance.IsAmazonAuthActivityDeclared())
			{
				Log.e(TAG, "Amazon Authorisation Activity not declared in manifest! GameCircleManager disabled!");
			}
			else if(!s_instance.IsGameCircleUIActivityDeclared())
			{
				Log.e(TAG, "GameCircle User Interface Activity not declared in manifest! GameCircleManager disabled!");
			}
			else
			{
				result = true;
			}
		}
		
		return result;
	}

	/**
	 * Dropping the instance also drops the cached achievements; the client itself is released only
	 * by onPause.
	 */
	public static void Destroy()
    {
        if (s_instance != null)
        {
            s_instance = null;
        }
    }
	  
    public static boolean IsOnline()
    {
    	// Checks both conditions, so requests made before onServiceReady, after onPause or after
    	// Destroy are treated as offline.
    	return (s_instance != null) && s_instance.m_isOnline;
    }
	
	public static boolean HasGotAchievementInfo()
	{
    	// False until the getAchievements callback has stored a list, and false again after
    	// Destroy.
    	return (s_instance != null) && (s_instance.m_achievements  != null);
	}

	
	public static int GetProgressForAchievement(final String achievementID)
	{
		int retVal = 0;
		// Returns 0 when offline, before the achievement list has come, or when no achievement has
		// the given ID. Progress is cut to an int, so 99.9 becomes 99.
		if(!HasGotAchievementInfo() || !IsOnline())
			return retVal;
		
		// Linear search with exact, case-sensitive ID matching; the first match wins.
		for(Achievement ach: s_instance.m_achievements)
		{
			if(ach.getId().equals(achievementID))
			{
				retVal = (int)ach.getProgress();
				return retVal;
			}
		}
		
		return retVal;
	}

	public static void LoginUser()
    {
        //no-op
    }
	
	/**
	 * The percent is clamped to the range 0 to 100 before it is sent, so 120 becomes 100 and -5
	 * becomes 0. The result is only logged; native code is not told.
	 */
	public static void UpdateAchievement(float percent, final String achievementId)
	{
		if(s_instance == null || !IsOnline())
			return;

		if(percent > 100.0f)
			percent = 100.0f;

		if(percent < 0.0f)
			percent = 0.0f;
	
		AGResponseHandle<UpdateProgressResponse> updateResponseHandle = s_instance.m_agsGameClient.getAchievementsClient().updateProgress(achievementId, percent, "");
		updateResponseHandle.setCallback(new AGResponseCallback<UpdateProgressResponse>() {
			@Override
			public void onComplete(final UpdateProgressResponse result) {
				if(result.isError())
				{
    				Log.i(TAG, "GameCircle Achievement failed to submit");
				}
				else
				{
    				Log.i(TAG, "GameCircle Achievement submitted successfully");
				}
			}
		});
    }

    /**
     * Like ShowGameCircle below, this silently does nothing when the instance is offline.
     */
    public static void ShowAchievements()
  	{
		if(s_instance == null || !IsOnline())
			return;

		s_instance.m_agsGameClient.getAchievementsClient().showAchievementsOverlay();
    }

    public static void ShowGameCircle()
    {
    	if(s_instance == null || !IsOnline())
    		return;
    	
    	s_instance.m_agsGameClient.showGameCircle();
    }
	
  
     
    //All leaderboard methods here on

   
  	 public static void SubmitScore(final String leaderboardId, final long score, final int callbackPtr) {

		// When offline, this returns without calling SubmittedScoreResult, so native code gets no
		// answer for this request.
		if(s_instance == null || !IsOnline())
			return;
  	
		AGResponseHandle<SubmitScoreResponse> responseHandle = s_instance.m_agsGameClient.getLeaderboardsClient().submitScore(leaderboardId, score, "");
			responseHandle.setCallback(new AGResponseCallback<SubmitScoreResponse>() {
				@Override
                public void onComplete(final SubmitScoreResponse result) {
					if(result.isError()) {
					    Log.i(TAG, "Failed to submit score to leaderboard");

						SubmittedScoreResult(leaderboardId, false, callbackPtr);
				    }
					else
					{
						SubmittedScoreResult(leaderboardId, true, callbackPtr);
					}
                }
            });
    }
  	 
     	 
    private native void SubmittedScoreResultNative(String leaderboardId,  boolean success,  int callbackPtr); 
    /**
     * Passes the submission outcome to native code under the shared lock, with callbackPtr
     * unchanged.
     */
    public static void SubmittedScoreResult(String leaderboardId,  boolean success,  int callbackPtr) 
    {
		synchronized(NativeGameLib.GetSyncObj())
		{	
			if (s_instance != null)
			{
				s_instance.SubmittedScoreResultNative(leaderboardId, success, callbackPtr);
			}
		}
    }

    private native void RequestedLocalPlayerScoreOrRankResultNative(String leaderboardId,  boolean success, int rank, long score, int viewPtr, int userPtr, int callbackPtr,   boolean isScore); 
    /**
     * Both rank and score are always sent; isScore tells native code which of the two was asked
     * for. Failures send 0 for both.
     */
    public static void RequestedLocalPlayerScoreOrRankResult(String leaderboardId,  boolean success, int rank, long score, int viewPtr, int userPtr, int callbackPtr,   boolean isScore) 
    {
	   	synchronized(NativeGameLib.GetSyncObj())
	   	{	
	   		if (s_instance != null)
	   		{
	   			s_instance.RequestedLocalPlayerScoreOrRankResultNative(leaderboardId, success, rank, score,  viewPtr, userPtr, callbackPtr, isScore);
	   		}
	   	}
    }
	   	 
    /**
     * GetScoreForLocalPlayer and GetRankForLocalPlayer share one request and differ only in the
     * isScore flag that is passed back.
     */
    public static void GetScoreForLocalPlayer(final String leaderboardId,  int filter,  final int viewPtr, final int userPtr, final int callbackPtr)
    {
    	GetScoreOrRankForLocalPlayer(leaderboardId, filter, viewPtr, userPtr, callbackPtr, true);
    }

    public static void GetRankForLocalPlayer(final String leaderboardId,  int filter,  final int viewPtr, final int userPtr, final int callbackPtr)
    {
    	GetScoreOrRankForLocalPlayer(leaderboardId, filter, viewPtr, userPtr, callbackPtr, false);
    }
    
    /**
     * When offline nothing is sent back; a null ID gets an immediate failure result instead of a
     * request.
     */
    private static void GetScoreOrRankForLocalPlayer(final String leaderboardId,  int filter,  final int viewPtr, final int userPtr, final int callbackPtr,   final boolean score) {

        if(s_instance == null || !IsOnline())
            return;
        
        if(leaderboardId == null) {
        	Log.e(TAG, "Cannot get score for null leaderboardId");
	        RequestedLocalPlayerScoreOrRankResult(leaderboardId, false, 0, 0, viewPtr, userPtr, callbackPtr,  score);
        	return;
        }
		
		// Unknown filter values fall back to GLOBAL_ALL_TIME, as GetLeaderboardFilterForFilter
		// shows.
		LeaderboardFilter lbFilter = GetLeaderboardFilterForFilter(filter);

		AGResponseHandle<GetPlayerScoreResponse> responseHandle = s_instance.m_agsGameClient.getLeaderboardsClient().getLocalPlayerScore(leaderboardId, lbFilter, "");

		responseHandle.setCallback(new AGResponseCallback<GetPlayerScoreResponse>() {
		    @Override
		    public void onComplete(final GetPlayerScoreResponse result) {
				if(result.isError()) {
				    Log.i(TAG, "Failed to retrieve scores for leaderboard");
		    	    RequestedLocalPlayerScoreOrRankResult(leaderboardId, false, 0, 0, viewPtr, userPtr, callbackPtr,  score);
				}
				else {
					int rank = result.getRank();
					long playersScore = result.getScoreValue();
					RequestedLocalPlayerScoreOrRankResult(leaderboardId, true, rank, playersScore, viewPtr, userPtr, callbackPtr,  score);
				}
		    }
		});
    }

    private native void RequestedScoresResultNative(String leaderboardId,  boolean success, int sizeOfArray, String[] names, int[] ranks, long[] scores, int callbackPtr); 
    /**
     * Flattens the score list into three parallel arrays for native code, where index i holds the
     * i-th score's alias, rank and value; a null list, which is sent on failure, gives three empty
     * arrays and a count of 0.
     */
    public static void RequestedScoresResult(String leaderboardId,  boolean success, List<Score> scores, int callbackPtr) 
    {
 	   	synchronized(NativeGameLib.GetSyncObj())
 	   	{	
 	   		if (s_instance != null)
 	   		{
 	 			int count = 0;
 	 			
 	 			if (scores != null)
 	 			{
 	 				count = scores.size();
 	 			}
 	 			
 	 			String[] playerNames = new String[count];
 	 			int[] ranks = new int[count];
 	 			long[] playerScores = new long[count];

 	 			if (scores != null)
 	 			{
 	 	 			int counter = 0;
 	 	 			for(Score score: scores)
 	 	 			{
 	 	 				// The arrays are sized from size() before the loop, so this guard keeps
 	 	 				// the writes inside them.
 	 	 				if(counter >= count)
 	 	 					break;
 	 	 				playerNames[counter] = score.getPlayer().getAlias();
 	 	 				ranks[counter] = score.getRank();
 	 	 				
 	 	 				playerScores[counter] = score.getScoreValue();
 	 	 				counter++;
 	 	 			}

 	 			}

   	   			s_instance.RequestedScoresResultNative(leaderboardId,  success,  count, playerNames, ranks, playerScores, callbackPtr);
 	   		}
 	 	}
    }

    private native void RequestedScoresForUserPageResultNative(String leaderboardId,  boolean success,  final int userPtr,  final int rank,  int sizeOfArray, String[] names, int[] ranks, long[] scores, int pagePtr, final int viewPtr); 
    /**
     * Converts scores the same way as RequestedScoresResult, and also passes the player's own rank
     * plus the page and view pointers.
     */
    public static void RequestedScoresForUserPageResult(String leaderboardId,  boolean success,  int userPtr,  int rank,  List<Score> scores, int pagePtr,  int viewPtr) 
    {
 	   	synchronized(NativeGameLib.GetSyncObj())
 	   	{	
 	   		if (s_instance != null)
 	   		{
 	 			int count = 0;
 	 			
 	 			if (scores != null)
 	 			{
 	 				count = scores.size();
 	 			}
 	 			
 	 			String[] playerNames = new String[count];
 	 			int[] ranks = new int[count];
 	 			long[] playerScores = new long[count];

 	 			if (scores != null)
 	 			{
 	 	 			int counter = 0;
 	 	 			for(Score score: scores)
 	 	 			{
 	 	 				if(counter >= count)
 	 	 					break;
 	 	 				
 	 	 				playerNames[counter] = score.getPlayer().getAlias();
 	 	 				ranks[counter] = score.getRank();
 	 	 				
 	 	 				playerScores[counter] = score.getScoreValue();
 	 	 				counter++;
 	 	 			}
 	 			}

   	   			s_instance.RequestedScoresForUserPageResultNative(leaderboardId,  success, userPtr, rank, count, playerNames, ranks, playerScores, pagePtr,  viewPtr);
 	   		}
 	 	}
    }

    /**
     * Chains two requests: first the local player's rank, then one page of count scores that
     * contains that rank, so a page always starts at a multiple of count plus 1.
     */
    public static void GetScoresForPageUserIsOn(final String leaderboardId, final int userPtr, int filter,  final int count,  final int pagePtr,  final int viewPtr)
    {
        if(s_instance == null || !IsOnline())
            return;
        
        if(leaderboardId == null || count < 1) {
        	Log.e(TAG, "Cannot get scores for leaderboardId " + leaderboardId + " and count " + count);
	        // A null leaderboard ID or a count below 1 is still answered, with a failure result and no scores.
	        RequestedScoresForUserPageResult(leaderboardId, false, userPtr, 0, null, pagePtr, viewPtr);
        	return;
        }
						
		final LeaderboardFilter lbFilter = GetLeaderboardFilterForFilter(filter);

		AGResponseHandle<GetPlayerScoreResponse> responseHandle = s_instance.m_agsGameClient.getLeaderboardsClient().getLocalPlayerScore(leaderboardId, lbFilter, "");

		responseHandle.setCallback(new AGResponseCallback<GetPlayerScoreResponse>() {
		    @Override
		    public void onComplete(final GetPlayerScoreResponse result) {
				if(result.isError()) {
				    Log.i(TAG, "Failed to retrieve scores for leaderboard");
		    	    RequestedScoresForUserPageResult(leaderboardId, false, userPtr, 0, null, pagePtr, viewPtr);
				}
				else if (s_instance != null) {
					int rank = result.getRank();
					// Rounds the player's rank down to the first rank of its page, so the player's
					// page can be fetched. For example, rank 23 with count 10 gives ((22 / 10) *
					// 10) + 1 = 21, so ranks 21 to 30 are fetched. count is positive (checked above).
					int pageRank = (((rank-1)/count)*count) +1; 
					AGResponseHandle<GetScoresResponse> responseHandle = s_instance.m_agsGameClient.getLeaderboardsClient().getScores(leaderboardId, lbFilter, pageRank, count, "");
					responseHandle.setCallback(new AGResponseCallback<GetScoresResponse>() {
		    			@Override
		    			public void onComplete(final GetScoresResponse result) {

		    				if (result.isError()) {
		    					Log.i(TAG, "Failed to retrieve scores for leaderboard");
		    					
		    		    	    RequestedScoresForUserPageResult(leaderboardId, false, userPtr, 0, null, pagePtr, viewPtr);
		    				} else {
			    				List<Score> scores = result.getScores();
			    				
			        	    	// Reports the player's own rank, not pageRank, so native code can
			        	    	// find the player inside the returned page.
			        	    	RequestedScoresForUserPageResult(leaderboardId, true, userPtr, rank, scores, pagePtr, viewPtr);
		    					}				
		    			}
		    		});
				}				
		    }
		});
    }

    /**
     * startRank is 1-based. An invalid startRank or a negative count returns without any callback,
     * and a count of 0 is allowed through to the request.
     */
    public static void GetScores(final String leaderboardId, int filter, int startRank, int count, final int pagePtr) {

        if(s_instance == null || !IsOnline())
            return;
		
		if (startRank < 1){
			Log.e(TAG, "startRank starts from 1 and cannot be less than 1");
			return;
		}
		
		if (count < 0){
			Log.e(TAG, "count must be more than 1");
			return;
		}

		LeaderboardFilter lbFilter = GetLeaderboardFilterForFilter(filter);

		AGResponseHandle<GetScoresResponse> responseHandle = s_instance.m_agsGameClient.getLeaderboardsClient().getScores(leaderboardId, lbFilter, startRank, count, "");

		responseHandle.setCallback(new AGResponseCallback<GetScoresResponse>() {
		    @Override
		    public void onComplete(final GetScoresResponse result) {

				if (result.isError()) {
				    Log.i(TAG, "Failed to retrieve scores for leaderboard");
					
	    	    	// The null list becomes empty arrays in RequestedScoresResult.
	    	    	RequestedScoresResult(leaderboardId, false, null, pagePtr);
				}
				else {
				
					List<Score> scores = result.getScores();

	    	    	RequestedScoresResult(leaderboardId, true, scores, pagePtr);
				}				
		    }
		});
    }
    
    /**
     * Maps 0 to 3 onto the four filters; any other value, such as 7 or -1, logs a warning and uses
     * GLOBAL_ALL_TIME.
     */
    private static LeaderboardFilter GetLeaderboardFilterForFilter(int filterInt)
    {
		LeaderboardFilter lbFilter;
		switch (filterInt){
			case 0:
				lbFilter = LeaderboardFilter.GLOBAL_ALL_TIME;
				break;
			case 1:
				lbFilter = LeaderboardFilter.GLOBAL_WEEK;
				break;
			case 2:
				lbFilter = LeaderboardFilter.GLOBAL_DAY;
				break;
			case 3:
				lbFilter = LeaderboardFilter.FRIENDS_ALL_TIME;
				break;
			default:
				lbFilter = LeaderboardFilter.GLOBAL_ALL_TIME;
				Log.w(TAG, "Invalid leaderboard filter supplied, using default GLOBAL_ALL_TIME");
		}

		return lbFilter;
    }

  	 /**
  	  * A null or empty ID opens the overlay without naming a leaderboard; any other ID opens that
  	  * leaderboard.
  	  */
  	 public static void ShowLeaderboard(final String leaderboardId)
  	 {
    	 if(s_instance == null || !IsOnline())
		{
    		 return;
		}
		
		LeaderboardsClient leaderboardsClient = s_instance.m_agsGameClient.getLeaderboardsClient();
		if(leaderboardsClient == null)
			return;

		if(leaderboardId != null && !leaderboardId.isEmpty())
			leaderboardsClient.showLeaderboardsOverlay(leaderboardId);
		else
			leaderboardsClient.showLeaderboardsOverlay();
  	 }

}
