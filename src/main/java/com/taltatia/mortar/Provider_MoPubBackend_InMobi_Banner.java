/*
 * Lets MoPub serve a banner from InMobi by wrapping an IMBanner and relaying its callbacks to
 * MoPub's banner listener. The constructor posts IMBanner creation to the UI thread, using the app
 * id from Provider_MoPubBackend_InMobi. If that id is empty or creation throws, m_banner stays
 * null and loadBanner reports NETWORK_INVALID_STATE instead of requesting an ad.
 */
package com.taltatia.mortar;

import android.content.Context;
import android.util.Log;

import com.inmobi.monetization.IMBanner;
import com.inmobi.monetization.IMBannerListener;
import com.inmobi.monetization.IMErrorCode;
import com.mopub.mobileads.CustomEventBanner;
import com.mopub.mobileads.MoPubErrorCode;

import java.util.Map;

public class Provider_MoPubBackend_InMobi_Banner extends CustomEventBanner implements IMBannerListener
{
	protected static final String   TAG                     = "Provider_MoPubBackend_InMobi_Banner";

	protected IMBanner m_banner = null;
	/**
	 * Set on each loadBanner call; callbacks arriving before then are dropped by the null checks.
	 */
	protected CustomEventBannerListener m_listener;

	public Provider_MoPubBackend_InMobi_Banner()
	{
		Init();
	}

	public void Init()
	{
		final Provider_MoPubBackend_InMobi_Banner ptrThis = this;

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
						m_banner = new IMBanner( MortarGameActivity.sActivity, appID, 15 );
						m_banner.setIMBannerListener( ptrThis );
					}
				}
				catch(Throwable e)
				{
					m_banner = null;
				}
			}
		});
	}

	@Override
	public void loadBanner( Context context, final CustomEventBannerListener listener, Map<String, Object> localExtras, Map<String, String> serverExtras )
	{
		m_listener = listener;

		// m_banner is only set once Init's runnable has run, so a load that comes earlier also
		// fails here.
		if( m_banner == null )
		{
			if(m_listener != null)
			{
				m_listener.onBannerFailed( MoPubErrorCode.NETWORK_INVALID_STATE );
			}
		}
		else
		{
			m_banner.loadBanner();
		}
	}

	@Override
	public void onInvalidate()
	{
	}

	public void onBannerInteraction(IMBanner banner, Map<String, String> params)
	{
		if(m_listener != null)
		{
			m_listener.onBannerClicked();
		}
	}

	public void onBannerRequestFailed(IMBanner banner, IMErrorCode error)
	{
		Log.d(TAG, "Banner ad failed to load!");
		if(m_listener != null)
		{
			// Every InMobi error is reported to MoPub as no fill.
			m_listener.onBannerFailed( MoPubErrorCode.NETWORK_NO_FILL );
		}
	}

	public void onBannerRequestSucceeded(IMBanner banner)
	{
		Log.d(TAG, "Banner ad loaded!");
		if(m_listener != null)
		{
			// The IMBanner itself is handed to MoPub as the view to display.
			m_listener.onBannerLoaded( banner );
		}
	}

	public void onDismissBannerScreen(IMBanner banner)
	{
	}

	public void onLeaveApplication(IMBanner banner)
	{
		if(m_listener != null)
		{
			m_listener.onLeaveApplication();
		}
	}

	public void onShowBannerScreen(IMBanner banner)
	{
	}
}
