/*
 * Lets MoPub serve a fullscreen ad from InMobi by wrapping an IMInterstitial and turning its
 * callbacks into MoPub interstitial events. The constructor posts creation to the UI thread, with
 * the app id from Provider_MoPubBackend_InMobi. An empty id or a thrown error leaves
 * m_interstitial null, and loadInterstitial then reports NETWORK_INVALID_STATE. After a successful
 * load, MoPub calls showInterstitial, and the shown, dismissed and leave-application callbacks are
 * passed on through m_listener.
 */
package com.taltatia.mortar;

import android.content.Context;
import android.util.Log;

import com.inmobi.monetization.IMErrorCode;
import com.inmobi.monetization.IMInterstitial;
import com.inmobi.monetization.IMInterstitialListener;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;

import java.util.Map;

public class Provider_MoPubBackend_InMobi_Fullscreen extends CustomEventInterstitial implements IMInterstitialListener
{
	private static final String TAG = "Provider_MoPubBackend_InMobi";

	/**
	 * Replaced on every loadInterstitial; the null checks drop callbacks that come before the
	 * first load.
	 */
	private CustomEventInterstitialListener m_listener;
	private IMInterstitial m_interstitial = null;

	public Provider_MoPubBackend_InMobi_Fullscreen()
	{
		final Provider_MoPubBackend_InMobi_Fullscreen ptrThis = this;

		MortarGameActivity.sActivity.runOnUiThread( new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					String appID = Provider_MoPubBackend_InMobi.GetAppId();
					if( appID.length() > 0 )
					{
						m_interstitial = new IMInterstitial( MortarGameActivity.sActivity, appID );
						m_interstitial.setIMInterstitialListener( ptrThis );
					}
				}
				catch(Throwable e)
				{
					m_interstitial = null;
				}
			}
		});
	}

	@Override
	public void loadInterstitial( Context context, CustomEventInterstitialListener listener, Map<String, Object> localExtras, Map<String, String> serverExtras )
	{
		m_listener = listener;

		// Creation happens later on the UI thread, so a load that arrives first takes this failure
		// path.
		if( m_interstitial == null )
		{
			if(m_listener != null)
			{
				m_listener.onInterstitialFailed( MoPubErrorCode.NETWORK_INVALID_STATE );
			}
		}
		else
		{
			m_interstitial.loadInterstitial();
		}
	}

	@Override
	public void showInterstitial()
	{
		// show() is only called when InMobi reports READY; otherwise the call does nothing and no
		// callback follows.
		if( IMInterstitial.State.READY.equals( m_interstitial.getState() ) )
		{
			m_interstitial.show();
		}
	}
	
	@Override
	public void onInvalidate()
	{
	}
	
	public void onDismissInterstitialScreen(IMInterstitial interstitial)
	{
		if(m_listener != null)
		{
			m_listener.onInterstitialDismissed();
		}
	}

	public void onInterstitialFailed(IMInterstitial interstitial, IMErrorCode errorCode)
	{
		Log.d(TAG, "Interstitial failed to load!");
		if(m_listener != null)
		{
			// Any InMobi error code is mapped to no fill.
			m_listener.onInterstitialFailed( MoPubErrorCode.NETWORK_NO_FILL );
		}
	}

	public void onInterstitialInteraction( IMInterstitial interstitial, Map<String, String> params )
	{
	}

	public void onInterstitialLoaded(IMInterstitial interstitial)
	{
		Log.d(TAG, "Interstitial loaded!");
		if(m_listener != null)
		{
			m_listener.onInterstitialLoaded();
		}
	}

	public void onLeaveApplication(IMInterstitial interstitial)
	{
		// Leaving the app is reported to MoPub as a click.
		if(m_listener != null)
		{
			m_listener.onInterstitialClicked();
		}
	}

	public void onShowInterstitialScreen(IMInterstitial interstitial)
	{
		if(m_listener != null)
		{
			m_listener.onInterstitialShown();
		}
	}
}
