/*
 * Turns the server profile HTTP reply into browser configuration, then runs onSuccess or
 * onFailure. Text replies are parsed as JSON: guid, expiration and premium flag, session count,
 * and a packed '~' string of ad and app settings. These are written into the shared
 * BrowserController fields and into settings before onSuccess runs. Errors from the two primary
 * hosts trigger one retry against a fallback host.
 */
package com.renrino.appviewer.controller;

import android.graphics.Bitmap;

import com.renrino.appviewer.async.AsyncHttpCallback;
import com.renrino.appviewer.async.AsyncHttpRequest;
import com.renrino.appviewer.utils.AppUtils;
import com.renrino.appviewer.utils.CommonUtils.EventAction;
import com.renrino.appviewer.utils.CommonUtils.EventCategory;
import com.renrino.appviewer.utils.CommonUtils.SettingNames;
import com.renrino.appviewer.utils.CommonUtils.UserDimension;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

class ServerProfileCallback implements AsyncHttpCallback
{ final BrowserController browser;
  final Runnable onSuccess, onFailure;
  ServerProfileCallback(BrowserController controller, Runnable onSuccess, Runnable onFailure){ browser = controller; this.onSuccess = onSuccess; this.onFailure = onFailure; }

  @Override
  public void onStart(AsyncHttpRequest request){}

  @Override
  public void onBitmapLoaded(AsyncHttpRequest request, Bitmap b)
  { if(onFailure!=null) onFailure.run();
  }

  @Override
  public void onError(AsyncHttpRequest request, Exception e)
  { browser.profileFetchError = "HTTP Exception:" + e.getMessage();
    AppUtils.trackEvent(EventCategory.Network, EventAction.GetServerProfileFail, "GetServerProfileFail 2 - " + browser.profileFetchError);
    // The fallback host is not one of the two checked hosts, so a second error after the retry
    // goes to onFailure instead of looping.
    if(AppUtils.baseUrl.equals("http://android.primary-host.example") || AppUtils.baseUrl.equals("https://www.secondary-host.example"))
    { AppUtils.baseUrl = "https://an1.fallback-host.example";
      BrowserController.requestFlashConfig(browser, onSuccess, onFailure);
      }
    else if(onFailure!=null) onFailure.run();
  }

  @Override
  public void onTextLoaded(AsyncHttpRequest request, String response)
  { AppUtils.log("Server response:" + response);
    try
    { browser.configJson = new JSONObject(response);
      if(browser.configJson==null){ AppUtils.log("Null JSON"); return; }
      else AppUtils.log("The host is " + browser.configJson.getString("h"));

      if(AppUtils.getGuid()==null)
      { // Store guid locally here
        String guid = browser.configJson.getString("gid");
        AppUtils.setGuid(browser.activity, guid);
      }

      String expiration = browser.configJson.getString("expiration");
      if(expiration!=null)
      { Date expirationDate;
        // An unparsable date falls back to the epoch, which always counts as expired, so IsPremium
        // becomes "0".
        try { expirationDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(expiration); }
        catch(ParseException e){ expirationDate = new Date(0); }
        // The premium dimension is only re-sent when the expiration string differs from the stored
        // one, but the stored value is refreshed every time.
        if(!expiration.equals(AppUtils.getStringSetting(SettingNames.expiration, ""))) // Don't do it if it's not necessary
        { String upgradeCount = (expirationDate.after(new Date()) ? "1" : "0");
          AppUtils.setUserDimension(UserDimension.IsPremium, upgradeCount);
          }
        AppUtils.setStringSetting(SettingNames.expiration, expiration);
        }
      else browser.profileFetchError = "Null expiration";

      try
      { String countArg;
        browser.flashOpenCount = Long.parseLong(browser.configJson.getString("sc"));
        // Buckets the count for analytics, e.g. 1500 gives "1000+", 345 gives "300+", 57 gives
        // "50+", 7 gives "7". A non-numeric "sc" leaves flashOpenCount unchanged and skips the
        // dimension.
        if(browser.flashOpenCount >=1000) countArg = "1000+";
        else if(browser.flashOpenCount >=100) countArg = String.valueOf(browser.flashOpenCount /100) + "00+";
        else if(browser.flashOpenCount <10) countArg = String.valueOf(browser.flashOpenCount);
        else countArg = String.valueOf(browser.flashOpenCount /10) + "0+";
        AppUtils.setUserDimension(UserDimension.TotalSessionCount, countArg);
        SettingsMenu.setCurrentSessions(browser.flashOpenCount);
        }
      catch(Exception e){}

      // Ad and app settings packed into one '~'-separated string
      try
      { String config_line = browser.configJson.getString("adsallocate"), config_array[];
        if(config_line!=null)
        { config_array = config_line.split("~");
          String c = (config_array.length>0 ? config_array[0] : null);
          // Only an exact "0" disables continuing with ads; any other value, including an empty
          // field, enables it.
          if(c!=null) SettingsMenu.setContinueWithAdsEnabled(!c.equals("0"));
          c = (config_array.length>1 ? config_array[1] : null);
          // Numeric fields at indexes 1 to 6 that fail to parse are ignored and keep their
          // previous values.
          try{ if(c!=null) browser.interstitialThreshold = Integer.parseInt(c); }
          catch(NumberFormatException e) {}
          c = (config_array.length>2 && config_array[2]!=null ? config_array[2] : null);
          try{ if(c!=null) browser.bannerThreshold = Integer.parseInt(c); }
          catch(NumberFormatException e) {}
          c = (config_array.length>3 ? config_array[3] : null);
          try{ if(c!=null) SettingsMenu.setAdShowCount(Integer.parseInt(c)); } catch(Exception e) {}
          c = (config_array.length>4 ? config_array[4] : null);
          try{ if(c!=null) SettingsMenu.setAdLoadCount(Integer.parseInt(c)); } catch(Exception e) {}
          c = (config_array.length>5 ? config_array[5] : null);
          try{ if(c!=null) browser.closeAdSeconds = Integer.parseInt(c); } catch(Exception e) {}
          c = (config_array.length>6 ? config_array[6] : null);
          try{ if(c!=null) browser.houseAdPercent = Integer.parseInt(c); } catch(Exception e) {}
          c = (config_array.length>7 ? config_array[7] : null);
          // Indexes 7 to 9 are taken only when long enough (more than 10 or 8 chars), so short
          // placeholders keep the current message and search URLs.
          if(c!=null && c.length()>10){ browser.defaultUpgradeMessage = c; }
          c = (config_array.length>8 && config_array[8]!=null && config_array[8].length()>8 ? config_array[8] : null);
          if(c!=null) browser.searchUrlTemplate = c;
          c = (config_array.length>9 && config_array[9]!=null && config_array[9].length()>8 ? config_array[9] : null);
          if(c!=null) browser.searchBaseUrl = c;
          c = (config_array.length>10 ? config_array[10] : null);
          // Indexes 10, 11 and 15 are stored as they are, so an empty middle field saves an empty
          // string.
          if(c!=null) AppUtils.setStringSetting(SettingNames.forceversion, c);
          c = (config_array.length>11 ? config_array[11] : null);
          if(c!=null) AppUtils.setStringSetting(SettingNames.admob, c);
          try // Read maxsess
          { c = (config_array.length>13 ? config_array[13] : null);
            // A null or non-numeric field throws here and is swallowed, so maxsess is only written
            // with a parsed value.
            long maxSess = Long.parseLong(c);
            if(c!=null) AppUtils.setLongSetting(SettingNames.maxsess, maxSess);
            }
          catch(Exception e) {}
          try // Read continueAdsSeconds
          { c = (config_array.length>14 ? config_array[14] : null);
            int contAdSecs = Integer.parseInt(c);
            if(c!=null) AppUtils.setIntSetting(SettingNames.continueAdsSeconds, contAdSecs);
            }
          catch(Exception e) {}
          
          c = (config_array.length>15 ? config_array[15] : null);
          if(c!=null) AppUtils.setStringSetting(SettingNames.wallMeta, c);
          }
        }
      catch(Exception e) {}

      // Runs only after every field above is applied, so the success callback sees the updated
      // configuration.
      if(onSuccess!=null) onSuccess.run();
      }
    catch (JSONException e)
    { AppUtils.log("JSON Exception:" + e.getMessage());
      AppUtils.trackEvent(EventCategory.Network, EventAction.FlashConnectFail, "FlashConnectionFailed 6 - " + browser.profileFetchError);
      if(onFailure!=null) onFailure.run();
      }
    }

  }
