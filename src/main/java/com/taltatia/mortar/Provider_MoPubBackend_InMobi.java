package com.taltatia.mortar;

import android.util.Log;

import com.s1.lib.internal.SdkEnvironment;

/**
 * InMobi behind MoPub: holds the InMobi app id, the setting inmobi_app_id of the SDK config, for the InMobi banner and
 * fullscreen adapters. Provider_MoPubBackend.Initialise calls Initialise by name.
 */
public class Provider_MoPubBackend_InMobi
{
	private static String s_appId = "";

	public static void Initialise()
	{
		s_appId = SdkEnvironment.getInstance( MortarGameActivity.sActivity ).getConfigValue( "inmobi_app_id" );
		Log.d( "Provider_MoPubBackend_InMobi", "InMobi app id: " + s_appId );
	}

	/** The app id; "" before Initialise or without the setting. */
	public static String GetAppId()
	{
		return s_appId;
	}
}
