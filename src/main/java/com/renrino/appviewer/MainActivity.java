/*
 * Hosts the browser screen. onCreate applies the saved theme, inflates the layout, builds the
 * BrowserController and publishes this activity in the static instance; lifecycle callbacks then
 * forward to that controller. Activity results go to the pending file-chooser callback for request
 * code 1, and otherwise to the billing manager, which exists only for the Google Play store type.
 * The back key unwinds the UI in a fixed order, from popups and fullscreen video to menus and tab
 * history. VIEW intents open pages in tabs, except Play store links, which go to the market app.
 */
package com.renrino.appviewer;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.renrino.appviewer.billing.BillingManager;
import com.renrino.appviewer.controller.BrowserController;
import com.renrino.appviewer.utils.AppUtils;
import com.renrino.appviewer.utils.CommonUtils;
import com.renrino.appviewer.utils.CommonUtils.SettingNames;
import com.renrino.appviewer.utils.CommonUtils.StoreTypes;
import com.renrino.config.ConfigManager;
import com.renrino.photon.R;
import com.renrino.remote.Logger;
import com.zemariamm.appirater.AppiraterBase;

import java.util.UUID;

public class MainActivity extends AppiraterBase
{
	/**
	 * Set in onPause; onNewIntent compares against it to tell whether a link arrived within two
	 * seconds of leaving the app.
	 */
	private long lastPauseTime;
	private BillingManager billingHelper;
	public BrowserController controller;
	/**
	 * Pending web file-chooser result, delivered and cleared by onActivityResult for request code
	 * 1.
	 */
	public ValueCallback<Uri> fileUploadCallback;
	public RichDialogView activePopup;
	public static MainActivity instance;
	    
	private  void setBillingHelper(BillingManager billingHelper) {
		this.billingHelper = billingHelper;
		
	}
	
	/**
	 * Setting 1 selects blue and 2 selects green; any other value, including the default 0, keeps
	 * white. It runs before setContentView so the inflated views pick up the theme.
	 */
	private void applyTheme()
	{
		int currentTheme = AppUtils.getIntSetting(CommonUtils.SettingNames.currentTheme, 0);
		int mainThemeId = R.style.Theme_AV_AppTheme_White;
    	
	    	switch (currentTheme)
	    	{
	    	case 1: 
	    		mainThemeId = R.style.Theme_AV_AppTheme_Blue; break;
	    	case 2: 
	    		mainThemeId = R.style.Theme_AV_AppTheme_Green; break;
	    	}
	    	
		setTheme(mainThemeId);
	}
	
	public BillingManager getBillingHelper()
	{
		return billingHelper;
	}
	
	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent intent )
	{
		AppUtils.log("onActivityResult(" + requestCode + "," + resultCode + "," + intent);
		
		//Result of the file chooser
		if(requestCode == 1)
		{
			if (fileUploadCallback == null)
				return;
			
			// A cancelled chooser or a missing intent still delivers null. Clearing the callback
			// afterwards means a later result with code 1 is ignored until a new callback is set.
			Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
			
			fileUploadCallback.onReceiveValue(result);
			fileUploadCallback = null;
		}
		else if (getBillingHelper() == null || !getBillingHelper().handleActivityResult(requestCode, resultCode, intent))
        {
            // not handled by in-app billing, so handle it ourselves
            super.onActivityResult(requestCode, resultCode, intent);
        }
        else
        {
            AppUtils.log("onActivityResult handled by IABUtil.");
        }
		
	}
	/**
	 * Each branch handles one press and stops. An open popup closes, a visible highlighter
	 * swallows the press, fullscreen video exits and open settings or history menus close; only
	 * then does the active tab go back in its history.
	 */
	@Override
	public void onBackPressed() {
		AppUtils.log("onBackPressed Called - main activity");
		if (activePopup != null)
		{
			activePopup.close();
			return;
		}
		
		if(controller.highlighterLayout.getVisibility() == View.VISIBLE)
		{
			return;
		}

		if(controller.fullscreenView!=null)
		{
			controller.webChromeClient.onHideCustomView();
		}
		else if (controller.settingsLayout.getVisibility() == View.VISIBLE || controller.urlHistoryList.getVisibility() == View.VISIBLE)
		{
			controller.hideMenus();
		}
		else
		{
			
			BrowserObject o = controller.browserObjects.getActiveObject();
			
			if (o != null)
			{
				//If flash page, close browser and move out of flash page
				if(controller.flashPending && controller.flashBrowser.isConnected())
				{
					// A pending flash page is left with an escape press instead of history
					// navigation. The flag is cleared so the next press goes back normally.
					controller.flashBrowser.pressEscape();
					controller.flashPending = false;
				}
				else if(!o.goBack())
				{				
					// With no history left, a popup tab closes and focus returns to the tab that
					// created it, or to the last tab if that one is gone; the activity stays open.
					if (o.isPopup())
					{
						UUID parent = o.creatorUniqueId;
						int closingIndex = controller.browserObjects.getActiveObjectIndex();
						//Activate parent
						int parentIndex = controller.browserObjects.findObjectByUniqueId(parent);
						if (parentIndex != -1)
						{
							controller.activateTab(parentIndex);
						}
						else
						{
							controller.activateTab(controller.browserObjects.size() - 1);
						}
						
						// closingIndex was read before activateTab changed the active index.
						controller.closeTab(closingIndex);
						return;
					}
					else if (o.isIntentCreated())
					{
						// A tab opened from an intent is closed before the press falls through to
						// the default handling, which leaves the activity.
						int closingIndex = controller.browserObjects.getActiveObjectIndex();
						controller.activateTab(controller.browserObjects.size() - 1);
						controller.closeTab(closingIndex);
					}
					
					super.onBackPressed();
					return;
				}
			}
			else
			{
				super.onBackPressed();
				return;
			}
		}
	}
	

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		AppUtils.log("config changed: relayout");
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Logger.log("Creating...");
		
		// The controller is built only when absent, so theme, layout and instance are set up at
		// most once per activity object.
		if (controller == null)
		{
			applyTheme();
			setContentView(R.layout.activity_main);
			
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE|WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			
			controller = new BrowserController(this);
			controller.bindViews();
			
			MainActivity.instance = this;
		
		}
		
		//Create IAP helper in case of google play market
		if(AppUtils.getStoreType() == CommonUtils.StoreTypes.GOOGLEPLAY)
		{
			AppUtils.log("Creating IAB helper.");
			
			setBillingHelper(new BillingManager(this));
		}
		AppUtils.onAppStart();
		
		Intent intent = this.getIntent();
		
		controller.scheduleAutoSave(false);
			
		if (intent.getAction()!= null && (intent.getAction() == Intent.ACTION_VIEW ||  intent.getAction().equals(Intent.ACTION_VIEW)))
		{
			try
			{	
				// The intent is handed to a layout-change listener on mainLayout instead of being
				// handled here.
				IntentLayoutListener tempListener = new IntentLayoutListener(this, intent);
				controller.mainLayout.addOnLayoutChangeListener(tempListener);
			}
			catch (Exception e){e.printStackTrace();};
			
		}
		
		ConfigManager.start(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false keeps the options menu from being shown.
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (getBillingHelper() != null)
		{			
			getBillingHelper().dispose();
			setBillingHelper(null);
		}
	}
	
	
	@Override
	public void onNewIntent(Intent intent) {
		if ((intent != null) && (intent.getDataString() != null))
		{
			AppUtils.log("Action :" + intent.getAction() + " Intent.ACTION_VIEW" + Intent.ACTION_VIEW + "  Data" + intent.getDataString());
			
			if(intent.getAction()!= null && (intent.getAction() == Intent.ACTION_VIEW ||  intent.getAction().equals(Intent.ACTION_VIEW)))
			{
				
				if(intent.getDataString().startsWith("https://play.google.com"))
				{
					
					try
					{
						Uri marketUri = Uri.parse("market://details?id=" + intent.getDataString().replace("http://play.google.com/store/apps/details?id=", "").replace("https://play.google.com/store/apps/details?id=", ""));
						Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
						startActivity(marketIntent);
					}
					catch (ActivityNotFoundException anfe)
					{
						//Ignore
					}
				}
				else
				{
					// A link arriving less than 2000 ms after onPause, for example 1500 ms later,
					// passes the active object to addAndActivateObject; later links pass null.
					if (System.currentTimeMillis() - lastPauseTime < 2000)
					{
						//This intent was created from recently quit app, so replace the url
						controller.addAndActivateObject(controller.browserObjects.getActiveObject(), false, true, null, false);
					}
					else {
						controller.addAndActivateObject(null, false, true, null, false);
					}
					
					controller.loadUrlOrSearch(intent.getDataString());
				}
			}
			
			
		}
		
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		
		lastPauseTime = System.currentTimeMillis();
		
		Logger.log("Pausing...");
		
		controller.resetToolbar(true);
		
		//optimize memory
		if(controller.flashBrowser.isConnected())
		{
			controller.flashBrowser.requestReconnect();
		}
		
		//Autosave on pause 
		controller.scheduleAutoSave(true);
		
		controller.onPause();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		AppUtils.log("MainActivity Resuming...");
		
		controller.onResume();
		
		if(controller.flashBrowser.isConnected())
		{
			controller.flashBrowser.onResume();
		}
		
		// The flag is consumed here: it restarts the flash session instead of fetching the flash config again.
		if (controller.startFlashOnResume)
		{
			AppUtils.log("Starting Flash session from resume ...");
			
			controller.startFlashOnResume = false;
			controller.startFlashSession();
		}
		else
		{
			//fetch the flash config again
			controller.fetchFlashConfig();			
		}
		
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		
		Logger.log("Starting...");
		
		// The installed flag is written only on a start where it is still false.
		if (!AppUtils.getBooleanSetting(CommonUtils.SettingNames.installed, false))
		{
			AppUtils.setBooleanSetting(CommonUtils.SettingNames.installed, true);
		}
		
		controller.onStart();
		
		com.zemariamm.appirater.UsageCounter.countLaunch(this);		
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
	}
	
	// Called upon memory crunch: free inactive browsers
	@Override
	public void onTrimMemory(int level)
	{
		AppUtils.log("OnTrimMemory called - " + level);
		
		// Every browser except the active one is destroyed and detached, whatever the trim level,
		// so those tabs no longer hold a WebView.
		for (BrowserObject o : controller.browserObjects)
		{
			if ((o.getBrowser() != null) && (controller.browserObjects.getActiveObject() != o))
			{
				if (o.getBrowser() != null)
				{
					o.getBrowser().destroy();
					o.setBrowser(null);
				}
			}
		}
		
		// Below KitKat, the active WebView is also asked to freeMemory.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
		{
			if (controller.browserObjects.getActiveObject() != null)
			{
				WebView active = controller.browserObjects.getActiveObject().getBrowser();
				
				if (active != null)
					active.freeMemory();
			}
		}
		
		super.onTrimMemory(level);
	}
}
