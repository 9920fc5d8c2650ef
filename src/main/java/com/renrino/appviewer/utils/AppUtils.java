/*
 * Provides static helpers for the app: typed reads and writes of the "appsv_setting" preferences
 * through MainApp.instance, device and install identifiers, server and store URLs and intents,
 * event-tracking entry points, and an expiry check. Settings are keyed by the name of each
 * CommonUtils.SettingNames value, and every setter commits, so a later getter sees the written
 * value. The identifier methods form a chain: buildServerUrl and getGuid call getAvid, which on
 * first use calls generateDeviceId and stores the result. generateDeviceId and its fallbacks read
 * the static activity field, so setActivity must run before the first identifier is created.
 */
package com.renrino.appviewer.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.webkit.URLUtil;

import com.renrino.appviewer.MainActivity;
import com.renrino.appviewer.controller.MainApp;
import com.renrino.appviewer.controller.SettingsMenu;
import com.renrino.photon.R;

import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class AppUtils {
	/**
	 * Set by setActivity and read by generateDeviceId, getFallbackId and getUniqueId; getUniqueId
	 * dereferences it without a null check.
	 */
	public static MainActivity activity;
	/**
	 * Fixed to Google Play, so getStoreType always returns GOOGLEPLAY and openStoreListing builds
	 * a market: URI.
	 */
	private static final CommonUtils.StoreTypes storeType = CommonUtils.StoreTypes.GOOGLEPLAY;
	/**
	 * Prefix for the URL built by buildServerUrl; it is public and non-final, so it can be
	 * reassigned at run time.
	 */
	public static String baseUrl = "http://android.appserver.example";
	
	/**
	 * Like the other typed getters, SharedPreferences throws ClassCastException if the key holds a
	 * value of a different type.
	 */
	public static float getFloatSetting(CommonUtils.SettingNames settingName, float defaultValue)
    {
     return MainApp.instance.getSharedPreferences("appsv_setting", Activity.MODE_PRIVATE).getFloat(settingName.toString(), defaultValue);
    }
	
	/**
	 * Adding 0.5 before the cast rounds to the nearest pixel for positive input: 3 dp at density
	 * 1.33 gives 3.99 + 0.5 = 4.49, which becomes 4, where plain truncation would give 3.
	 */
	public static int dpToPx(int dp, float scaledDensity)
	{
	//THIS FUNCTION WILL CONVERT DP TO PIXEL AND RETURN IT.
	   return (int)(dp * scaledDensity + 0.5f);
	}
	
	/**
	 * Returns 0 when the package lookup throws, so callers cannot tell a failed lookup from a real
	 * code of 0.
	 */
	public static int getVersionCode(Context context){
    	int v = 0;
	    try {
	        v = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
	    } catch (Exception e) {
	    }
	    return v;
 }
	
    public static int getIntSetting(CommonUtils.SettingNames settingName, int defaultValue)
    {
     return MainApp.instance.getSharedPreferences("appsv_setting", Activity.MODE_PRIVATE).getInt(settingName.toString(), defaultValue);
    }
    
    public static long getLongSetting(CommonUtils.SettingNames settingName, long defaultValue)
    {
     return MainApp.instance.getSharedPreferences("appsv_setting", Activity.MODE_PRIVATE).getLong(settingName.toString(), defaultValue);
    }
   
    public static String getAppId()
    {
    	return "photon_android4";
    }
    
    /**
     * Returns the stored override when the key exists, otherwise the packaged string;
     * getResourceName throws Resources.NotFoundException for an unknown ID before the preferences
     * are checked.
     */
    public static String getResourceString(int resourceId)
    {
     Resources res = MainApp.instance.getResources();
     String resourceName = res.getResourceName(resourceId);
     SharedPreferences prefs = MainApp.instance.getSharedPreferences("appsv_setting", Activity.MODE_PRIVATE);
     // Overrides are keyed by the full resource name, e.g.
     // "AVRS_com.renrino.photon:string/app_name", the same key setResourceOverride writes.
     if(prefs.contains("AVRS_" + resourceName))
     {
    	 return prefs.getString("AVRS_" + resourceName, "");
     }
     else
     {
      return res.getString(resourceId);
     }
    }
    
    /**
     * Appends " Android v" and the versionName to the app_name string; if the lookup throws,
     * "unknown" is used, and a null versionName appears as the text "null".
     */
    public static String getAppNameVersion(Activity act)
    {
    	String appNameVersion = act.getResources().getString(R.string.app_name);
    	String version = "unknown";
    	try {
            version = act.getPackageManager().getPackageInfo(act.getPackageName(), 0).versionName;
    	} catch(Exception e) {
    	}
    	appNameVersion = appNameVersion + " Android v" + version;
   		AppUtils.log(appNameVersion);
   		return appNameVersion;
    }
    
    /**
     * Query values: gid comes from getGuid and id from getAvid, and either call may create and
     * store the device ID on first use. dt is the URL-encoded device model, rnd is a Math.random
     * value so that each URL differs, and ref is the encoded refstr setting, which defaults to
     * "0". host is appended as given, without encoding.
     */
    public static String buildServerUrl(Activity act, String host)
    {
     String avid = AppUtils.getAvid();
     String deviceType =  Uri.encode(android.os.Build.MODEL);
     String referrer = AppUtils.getStringSetting(CommonUtils.SettingNames.refstr, "0");
     String serverUrl = AppUtils.baseUrl + "/AppsProfile?gid=" + AppUtils.getGuid() + "&appid=" + 
     AppUtils.getAppId() + "&mode=android&premium=0"
          + "&id="  + avid + "&k=0"  + "&k2=0" + "&dt=" + deviceType + "&rnd=" + Math.random() + "&host=" + host + "&ref="  + Uri.encode(referrer);
     
     // aid is added only when the adid setting is non-empty, and its value is appended without
     // encoding.
     if(!getStringSetting(CommonUtils.SettingNames.adid, "").equals(""))
     {
      serverUrl += "&aid=" + getStringSetting(CommonUtils.SettingNames.adid, "");
     }
     AppUtils.log("Server URL - " + serverUrl);
     return serverUrl;
    }
    
    public static String getStringSetting(CommonUtils.SettingNames settingName, String defaultValue)
    {
     return MainApp.instance.getSharedPreferences("appsv_setting", Activity.MODE_PRIVATE).getString(settingName.toString(), defaultValue);
    }
    
    public static String toDesktopUrl(String url)
    {
     if(url != null)
     {
  	if(url.startsWith("http://m."))
  	   {
  	    return "http://" + url.substring("http://m.".length());
  	   }
  	if(url.startsWith("https://m."))
  	   {
  	    return "https://" + url.substring("https://m.".length()); 
  	   }
  	if(url.startsWith("http://mobile."))
        {
         return "http://" + url.substring("http://mobile.".length());
        }
  	if(url.startsWith("https://mobile."))
  	   {
  	    return "https://" + url.substring("https://mobile.".length()); 
  	   }
     }
  	return null;
    }
    
    /**
     * Opens a chooser for a text/html send intent. Recipients are attached only when non-null, and
     * the body passes through Html.fromHtml, so markup arrives as styled text rather than raw
     * tags.
     */
    public static void shareByEmail(Context act, String[] recipients, String dialogTitle, String subject, String body)
    {
  	  Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
  	  
  	  emailIntent.setType("text/html");
      if(recipients != null)
      {
    	  emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, recipients);
      }
  	  emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
  	  emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(body));
  	  act.startActivity(Intent.createChooser(emailIntent, dialogTitle));
    }
    
    public static void setActivity( MainActivity act)
    {
    	activity = act;
    }
    
    /**
     * Delegates with HitDimension.None and null content.
     */
    public static void trackEvent(CommonUtils.EventCategory category, CommonUtils.EventAction action, String label)
    {
    	trackEvent( category, action, label, CommonUtils.HitDimension.None, null);
    }
    
    public static void trackEvent(CommonUtils.EventCategory category, CommonUtils.EventAction action, String label, 
       CommonUtils.HitDimension dimension, String content)
    {
    	
    }
    
    public static void setUserDimension(CommonUtils.UserDimension dimensionIndex, String content)
    {
    }
    
    /**
     * Writes or clears the override that getResourceString reads. Because getIdentifier gets no
     * default package, resName must be a fully qualified "package:string/name"; an unknown name
     * gives 0 and nothing is written. A null or empty value removes the override instead of
     * storing it.
     */
    public static void setResourceOverride(String resName, String newValue)
    {
    
     int res = MainApp.instance.getResources().getIdentifier(resName, "string", null);
     if( res == 0)
     {
    	 return;
     }
  	SharedPreferences.Editor prefsWriter = MainApp.instance.getSharedPreferences("appsv_setting", Activity.MODE_PRIVATE).edit();
   		if(newValue != null && !newValue.isEmpty())
       	{ 
         prefsWriter.putString("AVRS_" + resName, newValue);
       	}
   		else
   		{
   			prefsWriter.remove("AVRS_" + resName);
   		}
   		prefsWriter.commit();
    }
    
    public static void formatCount(String category, String action, String label,
       long count)
    {
  	  // Builds the abbreviated session count text; the result is not used.
  	  String countText;
  	  long sessions = SettingsMenu.getCurrentSessions();
  	  // Rounds down to the leading digit: 345 gives "300+", 47 gives "40+", 7 gives "7". At 1000
  	  // or more, countText stays unset.
  	  if(sessions < 1000) //no larger counts
  	   {
  	    if(sessions >= 100)
  	    {
  	     countText = String.valueOf( sessions / 100 ) + "00+";
  	    }
  	    else if(sessions >= 10)
  	    {
  	     countText = String.valueOf( sessions / 10 ) + "0+";
  	    }
  	    else
  	    {
  	     countText = String.valueOf(sessions);
  	    }
  	   }
    }
    
    /**
     * Reduces the search text to a keyword before tracking it: an http or https URL yields its
     * host, and any other text, or a URL whose host is null or fails to parse, goes through the
     * replacement chain below.
     */
    public static void trackSearch(String searchString, boolean navigated)
    {
        String domainKeyword = null;
        //strip off everything but the domain name
        if( URLUtil.isHttpsUrl(searchString) || URLUtil.isHttpUrl(searchString))
        {
         try {
          Uri uri = Uri.parse(searchString);
          domainKeyword = uri.getHost();
         }
         catch(Exception e)
         {
          domainKeyword = null;	
         }
        }
        if(domainKeyword == null)
        {
         // Example: "a+b=c.d" becomes "a b c d". The double-space collapse runs once and before
         // the comma and dot replacements, so "a, b" still ends up as "a  b" with two spaces.
         domainKeyword = searchString
           .replace("http://", "")
           .replace("https://", "")
           .replace(":", " ")
           .replace(";", " ")
           .replace("+", " ")
           .replace("&", " ")
           .replace("=", " ")
           .replace("  ", " ")
           .replace(',', ' ')
           .replace('.',' ');
        }
        // navigated selects the Flash label, otherwise the Native one; the keyword is sent as the
        // Search hit dimension.
        trackEvent( CommonUtils.EventCategory.UI, CommonUtils.EventAction.Search, navigated ? "SearchKeywordFlash" : "SearchKeywordNative", CommonUtils.HitDimension.Search, domainKeyword);
    }
    
    /**
     * Host of the last navigation event sent; it is kept across calls so that successive pages on
     * the same host produce only one event.
     */
    private static String lastHost= null;
    /**
     * Sends an event only for an http or https URL whose host differs from lastHost; other
     * schemes, parse errors and null hosts leave host null and send nothing.
     */
    public static void trackNavigation(String url, boolean flashPage, boolean browsed)
    {
     String host = null;
     try 
     {
      if( URLUtil.isHttpsUrl(url) || URLUtil.isHttpUrl(url))
      {
        Uri navUrl = Uri.parse(url);
        host = navUrl.getHost();
      }
     } catch(Exception e) { }
      
     if(host != null && !host.equals(lastHost))
     {
      // browsed picks the typeUrl labels, otherwise navigateUrl, and flashPage picks Flash or
      // Native within each: browsed=true with flashPage=false gives "typeUrlNative".
      AppUtils.trackEvent( CommonUtils.EventCategory.UI, CommonUtils.EventAction.navigateUrl, browsed ? flashPage ? "typeUrlFlash" : "typeUrlNative" :  flashPage ? "navigateUrlFlash" : "navigateUrlNative", CommonUtils.HitDimension.URL, host);
      lastHost = host;
     }
    }
    
    public static boolean hasSetting(CommonUtils.SettingNames settingName)
    {
     return MainApp.instance.getSharedPreferences("appsv_setting", Activity.MODE_PRIVATE).contains(settingName.toString());
    }
    
    public static boolean getBooleanSetting(CommonUtils.SettingNames settingName, boolean defaultValue)
    {
     return MainApp.instance.getSharedPreferences("appsv_setting", Activity.MODE_PRIVATE).getBoolean(settingName.toString(), defaultValue);
    }
    
    /**
     * Generates and stores an ID only when none is stored, so later calls return the same value
     * until the avid setting is removed.
     */
    public static String getAvid() 
    {
    	String avid = AppUtils.getStringSetting(CommonUtils.SettingNames.avid, null);
    	if( avid == null )
    	{
     	  avid = generateDeviceId();
          AppUtils.setStringSetting(CommonUtils.SettingNames.avid, avid);
    	}
    	return avid;
	}
    
    /**
     * Sets the value getGuid returns; passing null removes it through setStringSetting, after
     * which getGuid falls back to getAvid.
     */
    public static void setGuid(Activity act, String newGuid) 
    {
    	AppUtils.setStringSetting(CommonUtils.SettingNames.appsvguid, newGuid);
    }
    
    /**
     * If the package or label lookup throws, the method returns without starting anything.
     * FLAG_ACTIVITY_NEW_TASK is added because act is a plain Context, and starting an activity
     * from a non-Activity context requires a new task.
     */
    public static void openStoreListing(Context act ) 
    {
  	  String packageName = null;
  	  try {
  	        PackageInfo info = act.getPackageManager().getPackageInfo(
  	        		act.getPackageName(), 0);
  	        packageName = info.packageName;
  	        AppUtils.log("Package Name:" + packageName + " App Name:" + act.getResources().getString(info.applicationInfo.labelRes));
  	    } catch (Exception e) {
  	        return;
  	    }        
   	  	Intent intent;
   	  	if(getStoreType() == CommonUtils.StoreTypes.GOOGLEPLAY)
   	  	{
        intent = new Intent(Intent.ACTION_VIEW,
      	        Uri.parse("market://details?id=" + packageName));
   	  	}
   	  	else
   	  	{
        intent = new Intent(Intent.ACTION_VIEW,
          Uri.parse("amzn://apps/android?p=" +packageName));
   	  	}
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
   	  	act.startActivity(intent);
	}
    
    public static void setFloatSetting(CommonUtils.SettingNames settingName, float value)
    {
     SharedPreferences.Editor prefsWriter = MainApp.instance.getSharedPreferences("appsv_setting", Activity.MODE_PRIVATE).edit();
     prefsWriter.putFloat(settingName.toString(), value);
     prefsWriter.commit();
    }
    
    public static void setIntSetting(CommonUtils.SettingNames settingName, int value)
    {
     SharedPreferences.Editor prefsWriter = MainApp.instance.getSharedPreferences("appsv_setting", Activity.MODE_PRIVATE).edit();
     prefsWriter.putInt(settingName.toString(), value);
     prefsWriter.commit();
    }
    
    public static void setLongSetting(CommonUtils.SettingNames settingName, long value)
    {
     SharedPreferences.Editor prefsWriter = MainApp.instance.getSharedPreferences("appsv_setting", Activity.MODE_PRIVATE).edit();
     prefsWriter.putLong(settingName.toString(), value);
     prefsWriter.commit();
    }
    
    /**
     * null removes the key; the contains check avoids opening an editor when there is nothing to
     * remove.
     */
    public static void setStringSetting(CommonUtils.SettingNames settingName, String newValue)
    {
  	if(newValue != null || MainApp.instance.getSharedPreferences("appsv_setting", Activity.MODE_PRIVATE).contains(settingName.toString()))
  	{
  		SharedPreferences.Editor prefsWriter = MainApp.instance.getSharedPreferences("appsv_setting", Activity.MODE_PRIVATE).edit();
 		if(newValue == null)
     	{ 
       	 prefsWriter.remove(settingName.toString());
     	}
 		else
 		{
 			prefsWriter.putString(settingName.toString(), newValue);
 		}
 		prefsWriter.commit();
  	}
    }
    
    public static void setBooleanSetting(CommonUtils.SettingNames settingName, boolean newValue)
    {
    	SharedPreferences.Editor prefsWriter = MainApp.instance.getSharedPreferences("appsv_setting", Activity.MODE_PRIVATE).edit();
    	prefsWriter.putBoolean(settingName.toString(), newValue);
    	prefsWriter.commit();

    }

    /**
     * Truncates instead of rounding, so a round trip through dpToPx can lose a unit: 3 dp at
     * density 0.75 gives 2 px, and 2 / 0.75 = 2.67 comes back as 2.
     */
    public static int pxToDp(int px, float scaledDensity)
	{
	//THIS FUNCTION WILL CONVERT PIXEL TO DP AND RETURN IT.
	   return (int)(px / scaledDensity);
	}
    
    public static void log(String message)
    {
    }
    
    /**
     * Builds a UUID whose high 64 bits are the ANDROID_ID hash, with the telephony device ID and
     * SIM serial hashes combined into the low 64 bits. Concatenating with "" turns a null result
     * into the text "null", so hashCode is never called on null. A missing TelephonyManager, or
     * any exception, leads to getFallbackId.
     */
    private static String generateDeviceId() {
		String deviceId = null;
		try {
			TelephonyManager tm = (TelephonyManager) activity.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
			if (tm == null) {
				return getFallbackId();
			}
			String tmDevice = "";
			String tmSerial = "";
			try {
				tmDevice = "" + tm.getDeviceId();
				tmSerial = "" + tm.getSimSerialNumber();
			} catch (Exception e1) {
				// If either telephony call throws, both parts end up empty, because tmSerial still
				// holds its initial "".
				tmDevice = "";
			}
			String androidId = "" + android.provider.Settings.Secure.getString(activity.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

			UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
			deviceId = deviceUuid.toString();
			if (deviceId == null) {
				deviceId = getFallbackId();
			}
			else
			{
				AppUtils.log("Device ID:" + deviceId);
			}
		} catch (Exception e) {
			deviceId = getFallbackId();
		}

		return deviceId;
	}
    
    /**
     * Synchronized on the class, so concurrent first calls cannot each create and store a
     * different ID. The ID is a random UUID prefixed with "U" and is kept in its own preferences
     * file rather than in "appsv_setting".
     */
    synchronized public static String getUniqueId(){  
        final SharedPreferences settings = activity.getSharedPreferences("photonuniqueid", Context.MODE_PRIVATE);
        String id = settings.getString("photonuniqueid", null);
        if(id == null){
      	  id = "U" + java.util.UUID.randomUUID().toString();
      	  final SharedPreferences.Editor editor = settings.edit();
      	  editor.putString("photonuniqueid", id);
      	  editor.commit();
        }
        return id;
       }
    
    /**
     * Uses ANDROID_ID with an "A00000000" prefix when the activity is set and the ID is non-null;
     * otherwise it uses getUniqueId. The "A" and "U" prefixes show which source produced the ID.
     */
    private static String getFallbackId() {
		String androidId = null;
		if (activity != null) {
			androidId = android.provider.Settings.Secure.getString(activity.getContentResolver(),
					android.provider.Settings.Secure.ANDROID_ID);
			if (androidId != null) {
				androidId = "A00000000" + androidId;
			}
		}
		if (androidId == null || androidId.equals("9774d56d682e549c")) {
    		androidId = getUniqueId();
    	}
		return androidId;
	}
    
    /**
     * getAvid is evaluated as the default argument even when appsvguid is stored, so this call can
     * create and store the device ID.
     */
    public static String getGuid()
    {
     return AppUtils.getStringSetting(CommonUtils.SettingNames.appsvguid, getAvid());
    }
    
    static public CommonUtils.StoreTypes getStoreType()
    {
    	return storeType;
    }
    

    /**
     * Assigns a random group from 0 to 255 on the first call and stores it. The default of -1
     * means "not yet assigned", and any stored negative value is also replaced.
     */
    @SuppressLint("TrulyRandom") 
    public static int getUserGroup() {
     
    	int userGroup =  AppUtils.getIntSetting(CommonUtils.SettingNames.userGroup, -1);
      if(  userGroup < 0)
      {
      	  SecureRandom random = new SecureRandom();
      	  userGroup = random.nextInt(256);
      	  AppUtils.setIntSetting(CommonUtils.SettingNames.userGroup, userGroup);
          AppUtils.setUserDimension(CommonUtils.UserDimension.UserGroup, String.valueOf(userGroup));
      }
      return userGroup;
	}
    /**
     * A missing, empty or unparseable expiration counts as expired; an unparseable value becomes
     * the epoch, so the before-check returns true. A parsed date means midnight local time, so the
     * stored day itself already counts as expired.
     */
    public static boolean isExpired()
    {
     String expiration = AppUtils.getStringSetting(CommonUtils.SettingNames.expiration,null);
     
     if(expiration == null || expiration.isEmpty())
     {
      return true;
     }
     else
     {
      Date expirationDate;
      try {
       expirationDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(expiration);
      }
      catch(ParseException e)
      {
       expirationDate = new Date(0);
      }
      if(expirationDate.before(new Date()) )   
      {
       return true;
      } else {
       return false;
      }
     }
    }
    
    public static void dispatchTracking()
    {
    }

    public static void onAppStart()
    {
    }

    // Unpaid users are capped in quality, as SettingsMenu caps their bandwidth.
    public static boolean isQualityLimited()
    {
     return isExpired();
    }
}
