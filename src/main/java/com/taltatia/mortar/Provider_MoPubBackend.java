/*
 * Connects native game code to MoPub banner and fullscreen ads on Android. Native code calls the
 * static methods, which post view and SDK work to the UI thread, and MoPub listener callbacks on
 * the single instance are passed back through the native methods. That instance is created by
 * Initialise's posted runnable and holds the banner views keyed by ad unit id, plus the viewport
 * rectangle that maps game coordinates to view pixels. At most one interstitial lives in a static
 * field; a new load destroys the old one, and failure or dismissal clears it. Banners go through
 * LoadBannerAd, then ShowBannerAd or a Move call, each running SetBannerAdPosition and then
 * LayoutAdView, so most methods need Initialise's runnable to have run first.
 */
package com.taltatia.mortar;

import android.graphics.Color;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.mopub.mobileads.MoPubConversionTracker;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;

import java.util.HashMap;
import java.util.Map;

public class Provider_MoPubBackend implements MoPubInterstitial.InterstitialAdListener, MoPubView.BannerAdListener
{
	private static final String 				TAG 				 = "Provider_MoPubBackend";

	/**
	 * Assigned only on the UI thread inside Initialise and cleared by Destroy; it is also the
	 * listener registered on every banner and interstitial.
	 */
	private static Provider_MoPubBackend 		s_instance 			 = null;
	/**
	 * The current interstitial, if any. HideFullscreenAd, Destroy, onInterstitialFailed and
	 * onInterstitialDismissed all destroy it and set it to null, so IsInterstitialLoaded returns 0
	 * afterwards.
	 */
	private static MoPubInterstitial  	s_interstitial 		 = null;

	/**
	 * One view per ad unit id. Entries are added on the UI thread after the load request starts,
	 * and HideBannerAd removes them on the calling thread.
	 */
	private Map<String, CustomAdUnit>			m_adViews				= new HashMap<String, CustomAdUnit>();
	/**
	 * The game's viewport in its own units; SetBannerAdPosition divides by its width and height to
	 * turn game x,y into view pixels.
	 */
	private RectBounds							m_viewportBounds		= new RectBounds();

	private native static void FullscreenAdLoadResult(boolean success);
	private native static void FullscreenAdDismissed();
	private native static void BannerAdLoadResult(boolean success);
	private native static void BannerClicked();
	private native static void BannerExpanded();
	private native static void BannerCollapsed();
	private native static void SetPixelData(String adSpace, int[] pixelData, int bannerWidth, int bannerHeight);

	public static void TestFunc()
	{
	}

	public static void Initialise()
	{
		if( s_instance == null )
		{
			MortarGameActivity.sActivity.runOnUiThread( new Runnable()
			{
				@Override
				public void run() 
				{
					// The instance must exist before SetViewportBounds below, which ignores calls
					// while s_instance is null.
					s_instance = new Provider_MoPubBackend();

					// Default the viewport to the bounds of the first view in the container
					View localView = MortarGameActivity.sActivity.mViewContainer.getChildAt( 0 );
					if( localView != null )
					{
						SetViewportBounds(localView.getLeft(), localView.getTop(), localView.getLeft() + localView.getWidth(), localView.getTop() + localView.getHeight() );
					}
					
					MoPubConversionTracker mopub_tracker = new MoPubConversionTracker();
					mopub_tracker.reportAppOpen(MortarGameActivity.sActivity);
					
					// The InMobi side is started through a class named by string rather than a
					// direct reference.
					GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.Provider_MoPubBackend_InMobi", "Initialise");

					Log.d(TAG, "Mopub initialised");
				}
			});

		}
	}
	
	public static void Destroy()
	{
		if( s_interstitial != null )
		{
			s_interstitial.destroy();
		}
		
		s_interstitial = null;
		s_instance = null;
	}
	
	public static void Update()
	{
	}

	public static void LoadFullscreenAd( final String adSpace )
	{
		// Destroying any previous interstitial here, on the caller's thread, keeps at most one
		// alive; the replacement is only created once the runnable runs.
		HideFullscreenAd();
		
		MortarGameActivity.sActivity.runOnUiThread( new Runnable()
		{
			@Override
			public void run() 
			{
				s_interstitial = new MoPubInterstitial(MortarGameActivity.sActivity, adSpace);
				// With the instance as listener, load results reach native code through
				// FullscreenAdLoadResult.
				s_interstitial.setInterstitialAdListener( s_instance );
				s_interstitial.load();
				Log.d(TAG, "Loading interstitial");
			}
		});
	}

	public static void ShowFullscreenAd()
	{
		// Readiness is checked on the calling thread, and only show() is posted to the UI thread.
		if( s_interstitial != null && s_interstitial.isReady() == true )
		{
			Log.d(TAG, "Showing interstitial");
			MortarGameActivity.sActivity.runOnUiThread( new Runnable()
			{
				@Override
				public void run()
				{
					s_interstitial.show();
				}
			});
		}
		else
		{
			Log.d(TAG, "No interstitial to show!");
			HideFullscreenAd();

			// When nothing is ready, the dismiss path runs directly, so native code still receives
			// FullscreenAdDismissed as if an ad had been closed; onInterstitialDismissed does not
			// read its argument, so null is passed.
			if( s_instance != null )
			{
				s_instance.onInterstitialDismissed( null );
			}
		}
	}

	public static void HideFullscreenAd()
	{
		if( s_interstitial != null )
		{
			s_interstitial.destroy();
		}
		
		s_interstitial = null;
	}

	public static boolean SupportsBannerAds()
	{
		boolean bSupported = false;

		// Positioning relies on setScaleX/setScaleY and opacity on setAlpha, all of which need API
		// 11 (Honeycomb).
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB )
		{
			bSupported = true;
		}

		return bSupported;
	}

	public static void LoadBannerAd( final String adUnitId, final int adWidth, final int adHeight )
	{
		Log.d(TAG, "Loading banner ad");
		// Any banner already held for this id is destroyed and dropped first, so the map never
		// holds two views for one id.
		HideBannerAd( adUnitId );

		final Map<String, CustomAdUnit> allAdViews = s_instance.m_adViews;

		MortarGameActivity.sActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Create the ad view and track it by its ad unit id
				CustomAdUnit adView = new CustomAdUnit(MortarGameActivity.sActivity, adWidth, adHeight );
				adView.setAdUnitId( adUnitId );
				// Autorefresh stays off so the banner only changes on an explicit load.
				adView.setAutorefreshEnabled( false );
				adView.setBannerAdListener( s_instance );

				Log.d(TAG, "adView.loadAd() " + adUnitId);
				adView.loadAd();

				// Until this runnable runs, GetAdWidth, GetAdHeight and IsBannerAdLoaded return 0
				// or false for this id.
				allAdViews.put( adUnitId, adView );
			}
		});
	}
	
	public static int GetAdWidth( String adSpace )
	{
		int result = 0;
		
		// An unknown id gives 0 rather than failing.
		CustomAdUnit adView = s_instance.m_adViews.get( adSpace );
		if(adView != null)
		{
			result = adView.GetWidth();
		}
		
		return result;
	}
	
	public static int GetAdHeight( String adSpace )
	{
		int result = 0;
		
		CustomAdUnit adView = s_instance.m_adViews.get( adSpace );
		if(adView != null)
		{
			result = adView.GetHeight();
		}
		
		return result;
	}
	
	public static boolean IsBannerAdLoaded( String adSpace )
	{
		boolean result = false;
		
		// IsLoaded becomes true only in onBannerLoaded, so this stays false while a request is
		// pending.
		CustomAdUnit adView = s_instance.m_adViews.get( adSpace );
		if(adView !=  null)
		{
			result = adView.IsLoaded();
		}
		
		return result;
	}
	
	public static void GetBannerAdPixelData(final String adSpace)
	{
		MortarGameActivity.sActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				final CustomAdUnit adView = s_instance.m_adViews.get( adSpace );
				if( adView == null )
				{
					return;
				}
				
				// Pixels are read on the UI thread and then handed to the render thread, where
				// SetPixelData runs while holding NativeGameLib's sync object.
				final int[] bitmapData = adView.GetPixelData();

				MortarGameActivity.QueueEventOnRenderThread(new Runnable()
				{
					@Override
					public void run()
					{
						synchronized( NativeGameLib.GetSyncObj() )
						{
							SetPixelData( adSpace, bitmapData, adView.GetWidth(), adView.GetHeight() );
						}
					}
				});
			}
		});
	}

	/**
	 * Maps game coordinates x,y and a target size in game units to a pixel rectangle in the root
	 * view, and scales the banner's children to fit it. If the view is null, there is no root
	 * view, or the API level is too low, it returns an unset RectBounds. The worked numbers in the
	 * steps below use a 0..960 by 0..640 viewport, a 1920x1080 root view, density 2, a 320x50 ad,
	 * a 320x50 target and x,y = 480,320.
	 */
	private static RectBounds SetBannerAdPosition( final CustomAdUnit adView, final int x, final int y, final boolean bAlignCenter, final int targetWidth, final int targetHeight )
	{
		View rootView = MortarGameActivity.sActivity.mViewContainer.getChildAt( 0 );
		RectBounds adBounds = new RectBounds();
		
		if( adView == null )
		{
			Log.d( TAG, "SetBannerAdPosition failed: adView is null" );
		}
		else if( rootView == null )
		{
			Log.d( TAG, "SetBannerAdPosition failed: rootView is null" );
		}
		else if( SupportsBannerAds() == false )
		{
			Log.d( TAG, "SetBannerAdPosition failed: does not support banner ads" );
		}
		else
		{
			// Get metrics
			DisplayMetrics metrics = new DisplayMetrics();
			MortarGameActivity.sActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

			// Work out scale factors
			float backendViewportWidth = s_instance.m_viewportBounds.m_right - s_instance.m_viewportBounds.m_left;
			float backendViewportHeight = s_instance.m_viewportBounds.m_bottom - s_instance.m_viewportBounds.m_top;

			float frontendWidth = (float)rootView.getWidth();
			float frontendHeight = (float)rootView.getHeight();
			float frontendLandscapeWidth = 0.0f;
			float frontendLandscapeHeight = 0.0f;

			// Get view size
			if( backendViewportWidth > backendViewportHeight )
			{
				frontendLandscapeWidth = (frontendWidth > frontendHeight? frontendWidth : frontendHeight );
				frontendLandscapeHeight = (frontendWidth > frontendHeight? frontendHeight : frontendWidth );
			}
			else
			{
				frontendLandscapeWidth = (frontendWidth > frontendHeight? frontendHeight : frontendWidth );
				frontendLandscapeHeight = (frontendWidth > frontendHeight? frontendWidth : frontendHeight );
			}

			// Get resolution target
			int bannerTargetWidth = (int)(adView.GetWidth() * metrics.density);
			int bannerTargetHeight = (int)(adView.GetHeight() * metrics.density);

			// Pixels per game unit on each axis: 1920/960 = 2 and 1080/640 = 1.6875, so a 320x50
			// target becomes 640x84 pixels.
			float scaleFactorX = frontendLandscapeWidth / Math.abs(backendViewportWidth);
			float scaleFactorY = frontendLandscapeHeight / Math.abs(backendViewportHeight);
			int scaledTargetWidth = (int)(scaleFactorX * targetWidth);
			int scaledTargetHeight = (int)(scaleFactorY * targetHeight);

			// Scale to apply to the child views
			float actualScreenWidthScale = (float)(scaledTargetWidth) / adView.GetWidth() / metrics.density;
			float actualScreenHeightScale = (float)(scaledTargetHeight) / adView.GetHeight() / metrics.density;

			// Choose the biggest size
			// We can't scale down so we have to keep ajusting the margins
			bannerTargetWidth = scaledTargetWidth > bannerTargetWidth? scaledTargetWidth : bannerTargetWidth;
			bannerTargetHeight = scaledTargetHeight > bannerTargetHeight? scaledTargetHeight : bannerTargetHeight;

			// The x, y in device coordinates
			int padTargetX = (int)( frontendLandscapeWidth * ((x - s_instance.m_viewportBounds.m_left) / backendViewportWidth) );
			int padTargetY = (int)( frontendLandscapeHeight * ((y - s_instance.m_viewportBounds.m_top) / backendViewportHeight) );

			int targetLeft = 0;
			int targetTop = 0;

			// Centered, the 640x100 frame starts at (960-320, 540-50) = (640, 490). Otherwise the
			// frame shifts back by half the spare space, giving top 540-8 = 532, so the scaled
			// content's top edge lands on y.
			if(bAlignCenter == true)
			{
				// Position the banner so that its center is on the x,y coords
				targetLeft = padTargetX - (int)(bannerTargetWidth * 0.5f);
				targetTop = padTargetY - (int)(bannerTargetHeight * 0.5f);
			}
			else
			{
				// Position the banner so that its scaled content starts at the x,y coords
				targetLeft = padTargetX - (scaledTargetWidth < bannerTargetWidth? (int)((bannerTargetWidth - scaledTargetWidth) * 0.5f) : 0);
				targetTop = padTargetY - (scaledTargetHeight < bannerTargetHeight? (int)((bannerTargetHeight - scaledTargetHeight) * 0.5f) : 0);
			}

			// Take the banner scale into account
			adView.SetSizeScale((float)scaledTargetWidth / adView.GetWidth(), (float)scaledTargetHeight / adView.GetHeight());

			// Now we have to calculate the scale value as appropriate for
			// the requested size
			int widthBorder = (int)((double)(bannerTargetWidth - scaledTargetWidth) * 0.5);
			int heightBorder = (int)((double)(bannerTargetHeight - scaledTargetHeight) * 0.5);

			// Add in borders
			adView.SetBorders( widthBorder, heightBorder );

			// Set subview scale for the child views
			for(int i = 0; i < adView.getChildCount(); i++)
			{
				View pView = adView.getChildAt( i );

				pView.setScaleX( actualScreenWidthScale );
				pView.setScaleY( actualScreenHeightScale );
			}

			// The bounds cover the whole frame, borders included, so the example returns
			// (640,490)-(1280,590).
			adBounds.m_left = targetLeft;
			adBounds.m_top = targetTop;
			adBounds.m_right = targetLeft + bannerTargetWidth;
			adBounds.m_bottom = targetTop + bannerTargetHeight;
		}
		
		return adBounds;
	}

	private static void LayoutAdView( final CustomAdUnit adView, final RectBounds adBounds, final boolean bForceAdd )
	{
		// Nothing is laid out unless the view reports a change, which is why both Move methods
		// call FlagChanged first.
		if( adView.HasChangedSinceLastCheck() == false )
		{
			Log.d(TAG, "LayoutAdView failed Ad hasn't changed since last check");
		}
		else
		{
			MortarGameActivity.sActivity.runOnUiThread( new Runnable()
			{
				@Override
				public void run()
				{
					// Math.abs keeps the size non-negative even if the bounds are reversed; the
					// all-zero bounds from a failed SetBannerAdPosition give a 0x0 frame.
					int width = Math.abs(adBounds.m_right - adBounds.m_left);
					int height = Math.abs(adBounds.m_bottom - adBounds.m_top);

					FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
							width,    // width
							height    // height
					);

					layoutParams.setMargins(
							adBounds.m_left,    //left
							adBounds.m_top,    //top
							0,  //right
							0   //bottom
					);


					adView.setBackgroundColor(Color.TRANSPARENT);
					// The first layout adds the view and marks it added; later layouts only
					// replace its params, because adding a view that already has a parent throws
					// in Android.
					if( adView.HasBeenAdded() == true )
					{
						MortarGameActivity.sActivity.mViewContainer.updateViewLayout(adView, layoutParams);
					}
					else
					{
						Log.d(TAG, "AdView added to view container");
						MortarGameActivity.sActivity.mViewContainer.addView(adView, layoutParams);
						adView.SetHasBeenAdded( true );
					}
				}
			});
		}
	}

	/**
	 * Scales the natural size by scaleX on both axes, keeping the aspect ratio: 320x50 at 1.5
	 * gives 480x75.
	 */
	public static void ShowBannerAd(String adSpace, int x, int y, boolean bAlignCenter, float scaleX)
	{
		CustomAdUnit adView = s_instance.m_adViews.get( adSpace );
		if( adView != null )
		{
			int targetWidth = (int)(adView.GetWidth() * scaleX);
			int targetHeight = (int)(adView.GetHeight() * scaleX);

			ShowBannerAd(adSpace, x, y, bAlignCenter, targetWidth, targetHeight);
		}
	}

	public static void ShowBannerAd(final String adSpace, final int x, final int y, final boolean bAlignCenter, final int targetWidth, final int targetHeight)
	{
		final CustomAdUnit adView = s_instance.m_adViews.get( adSpace );
		// Only a loaded banner that is currently GONE is shown. To reposition a visible banner,
		// use MoveBannerAd. The view is changed on the UI thread, whichever thread called in.
		if( adView != null && adView.IsLoaded() == true && adView.getVisibility() == View.GONE )
		{
			MortarGameActivity.sActivity.runOnUiThread( new Runnable()
			{
				@Override
				public void run()
				{
					// The view is made visible before positioning, so the GONE check in the caller
					// only passes once per show.
					adView.setVisibility( View.VISIBLE );

					RectBounds adBounds = SetBannerAdPosition( adView, x, y, bAlignCenter, targetWidth, targetHeight );
					LayoutAdView( adView, adBounds, false );
					adView.setAutorefreshEnabled(false);
				}
			});
		}
	}

	public static void HideBannerAd(final String adSpace)
	{
		final CustomAdUnit adView = s_instance.m_adViews.get( adSpace );
		if( adView != null )
		{
			// The destroy and remove run later on the UI thread, but the map entry goes at once,
			// so lookups for this id fail right away and LoadBannerAd can reuse the id.
			MortarGameActivity.sActivity.runOnUiThread( new Runnable()
			{
				@Override
				public void run()
				{
					adView.destroy();
					
					MortarGameActivity.sActivity.mViewContainer.removeView( adView );
				}
			});

			s_instance.m_adViews.remove(adSpace);
		}
	}

	/**
	 * FlagChanged makes LayoutAdView apply the new bounds. The target size is the ad's natural
	 * size. As in ShowBannerAd, the view is changed on the UI thread.
	 */
	public static void MoveBannerAd(final String adSpace, final int x, final int y, final boolean bAlignCenter)
	{
		// A banner that is not loaded or is hidden is still positioned, because there is no
		// IsLoaded or visibility check here.
		final CustomAdUnit adView = s_instance.m_adViews.get( adSpace );
		if( adView != null )
		{
			MortarGameActivity.sActivity.runOnUiThread( new Runnable()
			{
				@Override
				public void run()
				{
					adView.FlagChanged();
					RectBounds adBounds = SetBannerAdPosition( adView, x, y, bAlignCenter, adView.GetWidth(), adView.GetHeight() );
					LayoutAdView( adView, adBounds, true );
				}
			});
		}
	}

	public static void MoveBannerAdWithScale(String adSpace, final int x, final int y, final boolean bAlignCenter, final float scale)
	{
		final CustomAdUnit adView = s_instance.m_adViews.get( adSpace );

		if( adView != null )
		{
			MortarGameActivity.sActivity.runOnUiThread( new Runnable()
			{
				@Override
				public void run()
				{
					adView.FlagChanged();

					// Both axes use the same scale, so the aspect ratio is kept.
					int targetWidth = (int)(adView.GetWidth() * scale);
					int targetHeight = (int)(adView.GetHeight() * scale);

					RectBounds adBounds = SetBannerAdPosition( adView, x, y, bAlignCenter, targetWidth, targetHeight );
					LayoutAdView( adView, adBounds, true );
				}
			});
		}
	}

	public static void SetBannerAdOpacity(String adSpace, final float opacity)
	{
		// setAlpha needs the same API level that SupportsBannerAds checks.
		if( SupportsBannerAds() == true )
		{
			final CustomAdUnit adView = s_instance.m_adViews.get( adSpace );
			if( adView != null )
			{
				MortarGameActivity.sActivity.runOnUiThread( new Runnable()
				{
					@Override
					public void run()
					{
						adView.setAlpha( opacity );
					}
				});
			}
		}
	}
	
	public static void SetViewportBounds( int left, int top, int right, int bottom )
	{
		// Calls made before Initialise's runnable has created the instance are dropped, and the
		// default bounds stay in place.
		if( s_instance != null )
		{
			s_instance.m_viewportBounds.m_left = left;
			s_instance.m_viewportBounds.m_top = top;
			s_instance.m_viewportBounds.m_right = right;
			s_instance.m_viewportBounds.m_bottom = bottom;
		}
	}
	
	// Banner ad listeners
	@Override
	public void onBannerLoaded(MoPubView banner)
	{
		Log.d(TAG, "Banner Ad loaded");
		if( banner != null )
		{
			((CustomAdUnit)banner).SetLoaded( true );
		}
		// Native code is not told which ad unit loaded.
		BannerAdLoadResult( true );
	}

	@Override
	public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode)
	{
		// A failed banner is destroyed and unmapped, so showing it again needs a new LoadBannerAd.
		HideBannerAd( banner.getAdUnitId() );

		Log.d(TAG, "Banner Ad failed to load: " + errorCode.toString());
		BannerAdLoadResult( false );
	}

	@Override
	public void onBannerClicked(MoPubView banner)
	{
		BannerClicked();
	}

	@Override
	public void onBannerExpanded(MoPubView banner)
	{
		BannerExpanded();
	}

	@Override
	public void onBannerCollapsed(MoPubView banner)
	{
		BannerCollapsed();
	}

	// Fullscreen ad listeners
	@Override
	public void onInterstitialLoaded(MoPubInterstitial interstitial)
	{
		Log.d(TAG, "Interstitial loaded!");
		FullscreenAdLoadResult( true );
	}

	@Override
	public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode)
	{
		Log.d(TAG, "Failed to load interstitial: " + errorCode);
		if( s_interstitial != null )
		{
			s_interstitial.destroy();
			s_interstitial = null;
		}

		FullscreenAdLoadResult( false );
	}

	@Override
	public void onInterstitialShown(MoPubInterstitial interstitial)
	{
	}

	@Override
	public void onInterstitialClicked(MoPubInterstitial interstitial)
	{
	} 

	@Override
	public void onInterstitialDismissed(MoPubInterstitial interstitial)
	{
		// Also reached from ShowFullscreenAd with a null argument when nothing was ready.
		if( s_interstitial != null )
		{
			s_interstitial.destroy();
			s_interstitial = null;
		}
		
		FullscreenAdDismissed();
	}

	// 0 = no interstitial, 1 = ready, 2 = not ready
	static int IsInterstitialLoaded()
	{
		int result = 0;
		
		// isReady decides between 1 and 2 once an interstitial exists.
		if( s_interstitial != null )
		{
			if(s_interstitial.isReady()) result = 1;
			else result = 2;
		}
		
		
		return result;
	}
}
