/*
 * Root layout that fills newAdContainer with a banner sized to the layout's width in dp, and
 * reacts to size changes. showAdView replaces any current ad with an AdMob AdView. showHouseAd
 * puts a clickable house banner there and starts a refresh timer. removeAdView detaches whichever
 * ad is present and releases its listener or timer. onSizeChanged rebuilds the ad on width changes
 * and, on height changes, handles the soft keyboard through the controller given to setController.
 */
package com.renrino.appviewer;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.renrino.appviewer.controller.BrowserController;
import com.renrino.appviewer.utils.AppUtils;
import com.renrino.appviewer.utils.CommonUtils;
import com.renrino.appviewer.utils.CommonUtils.EventAction;
import com.renrino.appviewer.utils.CommonUtils.EventCategory;
import com.renrino.photon.R;
import com.renrino.remote.RepeatingTimer;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.Random;

public class MainLayout extends RelativeLayout {

	BrowserController controller;

	public View adView;

	public MainLayout(Context context) {
		super(context);
	}

	public MainLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MainLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	Random random = new Random();
	private RepeatingTimer refreshTimer;

	final void showHouseAd()
	{
		AppUtils.log("Showing house ad");
		
		final float displayDensity = getContext().getResources().getDisplayMetrics().density;
		final float displayWidth = AppUtils.pxToDp(getWidth(), displayDensity); 
		
		int width = 320;
		int height = 50;
		
		RelativeLayout adLayout = (RelativeLayout) this.findViewById(R.id.newAdContainer);
		adView = new View(getContext());
		adView.setOnClickListener(new HouseAdClickListener(this));
		
		// Widths of at least 768 dp get a 728x90 banner, at least 508 dp get 468x60, and anything
		// narrower gets 320x50. Sizes are in dp and scaled by density, so 600 dp at density 2
		// gives 936x120 pixels.
		if(displayWidth >= 768)
		{
			adView.setBackgroundResource(R.drawable.housead_red728x90);
			width = 728;
			height = 90;
		}
		else if(displayWidth >= 508)
		{
			adView.setBackgroundResource(R.drawable.housead_red468x60);
			width = 468;
			height = 60;
		}
		else
		{
			adView.setBackgroundResource(R.drawable.housead_red320x50);
			width = 320;
			height = 50;
		}
		
		
		LayoutParams adParams = new RelativeLayout.LayoutParams( (int)(width * displayDensity), (int)(height * displayDensity));
		adParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		adView.setLayoutParams(adParams);
		
		AppUtils.trackEvent(
				CommonUtils.EventCategory.UI, 
				CommonUtils.EventAction.ShowAd,
           		"ShowHouseAd");
		
		adLayout.addView(adView, 0);
		adLayout.setVisibility(View.VISIBLE);
		
		// The earlier refresh timer is cancelled first, so repeated calls don't leave an older
		// timer running.
		if (refreshTimer != null)
		{
			refreshTimer.cancel();
			refreshTimer = null;
		}
		
		refreshTimer = new RepeatingTimer(this.getHandler(), 60, false, new MainLayoutRefreshTask(this));
		refreshTimer.start();
	}

	public void showAdView() {
		RelativeLayout adlayoutContainer = (RelativeLayout) this
				.findViewById(R.id.newAdContainer);
		adlayoutContainer.setBackgroundColor(Color.BLACK);

		// Any current ad is removed first; if the container is hidden, the method then stops and
		// leaves no ad in it.
		removeAdView();
		
		if (adlayoutContainer.getVisibility() != View.VISIBLE) {
			return;
		}
		
		final float displayDensity = getContext().getResources().getDisplayMetrics().density;
		final float displayWidth = AppUtils.pxToDp(getWidth(), displayDensity); 
		

		Context context = getContext();
		adView = new AdView(context);
		adView.setBackgroundColor(Color.BLACK);
		
		final double rawDisplayWidth = AppUtils.pxToDp(getWidth(), getResources().getDisplayMetrics().density);
		
		double width = 320;
		double height = 50;
		
		
		// These use the same dp thresholds as the AdSize choice below, so the frame in pixels
		// matches the ad: 728x90 for LEADERBOARD, 468x60 for FULL_BANNER, 320x50 for BANNER.
		if(rawDisplayWidth >= 768)
		{
			//tablet XL -> 768 dp
			width = 728;
			height = 90;
		}
		else if(rawDisplayWidth >= 508)
		{
			//tablet -> 508 dp
			width = 468;
			height = 60;
		}
		else
		{
			//phone -> 320 dp
			width = 320;
			height = 50;
		}
		
		//Convert to physical pixels
		float density = getResources().getDisplayMetrics().density;
		// Pixels are truncated: 320 dp at density 1.5 gives 480, and 50 dp gives 75.
		int widthInt = (int) (width * density);
		width = widthInt;
		
		int heightInt = (int) (height * density);
		height = heightInt;
			
		LayoutParams params = new LayoutParams( (int)width, (int)height );	
		params.addRule( CENTER_IN_PARENT );
		adView.setLayoutParams( params );
		
		adlayoutContainer.addView(adView, 0);

		if (adView instanceof AdView) {
			
			if (displayWidth >= 768) {
				
				AppUtils.log(MainLayout.class.getName() + " - AdView: Ad using IAB_LEADERBOARD");
				
				((AdView) adView).setAdSize(AdSize.LEADERBOARD);
				((AdView) adView).setAdUnitId("YOUR_LEADERBOARD_AD_UNIT_ID");
				
			} 
			else if (displayWidth >= 508) {
				
				AppUtils.log(MainLayout.class.getName() + " - AdView: Ad using IAB_BANNER");
				
				((AdView) adView).setAdSize(AdSize.FULL_BANNER);
				((AdView) adView).setAdUnitId("YOUR_IAB_BANNER_AD_UNIT_ID");
				
			} 
			else 
			{
				
				AppUtils.log(MainLayout.class.getName() + " - AdView: Ad using BANNER");
				
				((AdView) adView).setAdSize(AdSize.BANNER);
				((AdView) adView).setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
			}
			
			((AdView) adView).setAdListener(new BannerAdListener(this));

			// The listener is attached before loadAd so it receives the outcome of this request.
			AdRequest adRequest
			  = new AdRequest.Builder()
		         .build();

			((AdView) adView).loadAd(adRequest);
			
		}
		
	}

	public void setController(BrowserController controller) {
		this.controller = controller;
	}

	/**
	 * An AdView has its listener cleared and is destroyed; a house ad instead has its refresh
	 * timer cancelled. adView then becomes null, so a second call does nothing.
	 */
	public void removeAdView() {
		if (adView != null) {
			RelativeLayout adlayoutContainer = (RelativeLayout) this
					.findViewById(R.id.newAdContainer);

			adlayoutContainer.removeView(adView);

			if (adView instanceof AdView) {
				((AdView) adView).setAdListener(null);
				((AdView) adView).destroy();
			}
			else
			{
				if (refreshTimer != null)
				{
					refreshTimer.cancel();
					refreshTimer = null;
				}
			}


			adView = null;
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		// Skipped in the layout editor preview.
		if(isInEditMode ())return;
		
		boolean didResize = false;

		// Any width change, including the first layout from width 0, rebuilds the ad.
		if (oldw != w) {
			showAdView();
		}

		if (h != oldh && controller != null) {			
			
			if (!controller.urlText.hasFocus()) {
				AppUtils.log("URLTextField: checkifkeyboardShow");
				
				// Heights under 200 times displayDensity count as a very small screen; with
				// displayDensity 2, a 380-pixel height takes this branch.
				if (getHeight() < 200 * controller.displayDensity) {

					//In very small screens, hide toolbar when keyboard is shown,
					//but if it was already hidden then we need to mark it as 
					//such.
					controller.keyboardOpen = controller.toolbarHidden;

					controller.hideToolbar();
					controller.hideBannerAd();
					controller.hideHouseAd();
					
					didResize = true;
					
					AppUtils.log("Keyboard shown in small screen - switch to full screen mode");
				}
				 else if (!controller.keyboardOpen)
				{
					// On taller layouts, the toolbar is restored only while keyboardOpen is false.
					controller.resetToolbar(false);
					
				}
			}
		}
		// Unless the small-screen branch ran, both ads are hidden and then updateAds is called.
		if (didResize == false && controller != null)
		{
			{
				controller.hideBannerAd();
				controller.hideHouseAd();
				controller.updateAds();
			}
			
			
		}
	}
}
