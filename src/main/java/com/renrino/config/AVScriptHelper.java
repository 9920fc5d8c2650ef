/*
 * Exposes a narrow set of operations to configuration scripts: reading and writing named settings,
 * queuing downloads, deleting files in the app's private files directory, tracking events and
 * showing one message dialog at a time. Every key that arrives as a string is turned into a
 * CommonUtils.SettingNames constant through valueOf, so a script can only reach settings that enum
 * declares. Unknown keys fall back to the default on reads and are dropped on writes. downloadFile
 * only records a request in one of ten setting slots, and ConfigManager carries it out later on
 * its poll thread. The static showingMessage flag is shared with ShowMessageTask and
 * ShowMessageClickListener.
 */
package com.renrino.config;

import android.net.Uri;

import com.renrino.appviewer.controller.MainApp;
import com.renrino.appviewer.utils.AppUtils;
import com.renrino.appviewer.utils.CommonUtils;

import java.io.File;

@SuppressWarnings("unused")
public class AVScriptHelper {
    //region Static fields
    static boolean showingMessage = false;
    //endregion

    //region Public methods
    public boolean deleteFile(String fileName) {
        if (fileName == null || fileName.trim().isEmpty()) {
            AppUtils.log("Empty file name - " + fileName);
            return false;
        }

        // Rejecting separators and ".." keeps the name a single entry directly under
        // getFilesDir(), so names like "a/b" or "../x" are refused before any path is built.
        if (fileName.contains("/") || fileName.contains("..")) {
            AppUtils.log("Invalid file name - " + fileName);
            return false;
        }

        try{
            File file = new File(MainApp.instance.getFilesDir() + "/" + fileName);
            if (file.exists()) {
                //noinspection ResultOfMethodCallIgnored
                file.delete();
            }

            // True is returned whether or not a file existed; only an exception produces false.
            return true;
        } catch (Exception x)
        {
            AppUtils.log("Error deleting file - " + fileName);
            return false;
        }
    }

    public boolean downloadFile(String downloadUrl, String fileName) {
        if (downloadUrl == null || downloadUrl.isEmpty() || fileName == null || fileName.isEmpty()) {
            return false;
        }

        if (fileName.contains("/") || fileName.contains("..")) {
            AppUtils.log("Invalid file name - " + fileName);
            return false;
        }

        try {
            // Only an exception from Uri.parse rejects the url; the parsed result is not kept.
            Uri.parse(downloadUrl);
        }
        catch (Exception x) {
            AppUtils.log("Invalid download url - " + downloadUrl);
            return false;
        }

        // Ten slots exist, downloadUrl0 to downloadUrl9, each with matching downloadFileName and
        // downloadTries settings. The first slot with an empty url takes the request and its try
        // count is reset to 0. For example, with slots 0 and 1 busy, the request lands in slot 2.
        // When all ten are occupied, false is returned and nothing is stored.
        // ConfigManager.processPendingDownloads frees the slots.
        for (int i = 0; i < 10; i++) {
            String url = AppUtils.getStringSetting(CommonUtils.SettingNames.valueOf("downloadUrl" + i), "");
            if (url.isEmpty()) {
                AppUtils.setStringSetting(CommonUtils.SettingNames.valueOf("downloadUrl" + i), downloadUrl);
                AppUtils.setStringSetting(CommonUtils.SettingNames.valueOf("downloadFileName" + i), fileName);
                AppUtils.setIntSetting(CommonUtils.SettingNames.valueOf("downloadTries" + i), 0);
                return true;
            }
        }

        return false;
    }

    public boolean getBoolValue(String key, boolean defaultValue) {
        CommonUtils.SettingNames settingName;
        try {
            // valueOf throws for a name that is not a SettingNames constant, or for a null key, so
            // such keys yield defaultValue instead of an error; the other getters follow the same
            // pattern.
            settingName = CommonUtils.SettingNames.valueOf(key);
        } catch (Exception x) {
            return defaultValue;
        }
        return AppUtils.getBooleanSetting(settingName, defaultValue);
    }

    public float getFloatValue(String key, float defaultValue) {
        CommonUtils.SettingNames settingName;
        try {
            settingName = CommonUtils.SettingNames.valueOf(key);
        } catch (Exception x) {
            return defaultValue;
        }
        return AppUtils.getFloatSetting(settingName, defaultValue);
    }

    public String getId() { return AppUtils.getAvid(); }

    public int getIntValue(String key, int defaultValue) {
        CommonUtils.SettingNames settingName;
        try {
            settingName = CommonUtils.SettingNames.valueOf(key);
        } catch (Exception x) {
            return defaultValue;
        }
        return AppUtils.getIntSetting(settingName, defaultValue);
    }

    public long getLongValue(String key, long defaultValue) {
        CommonUtils.SettingNames settingName;
        try {
            settingName = CommonUtils.SettingNames.valueOf(key);
        } catch (Exception x) {
            return defaultValue;
        }
        return AppUtils.getLongSetting(settingName, defaultValue);
    }

    public String getStringValue(String key, String defaultValue) {
        CommonUtils.SettingNames settingName;
        try {
            settingName = CommonUtils.SettingNames.valueOf(key);
        } catch (Exception x) {
            return defaultValue;
        }
        return AppUtils.getStringSetting(settingName, defaultValue);
    }

    public int getUserGroup() {
        return AppUtils.getUserGroup();
    }

    public int getVersion() {
        // Holds whatever setVersion last stored, or 0 if it has never been called.
        int version = AppUtils.getIntSetting(CommonUtils.SettingNames.lastConfigVersion, 0);
        AppUtils.log("last successful config version:" + version);
        return version;
    }

    public void setBoolValue(String key, boolean value) {
        try {
            // An unknown key makes valueOf throw, and the write is skipped without any log; the
            // other setters behave the same way.
            CommonUtils.SettingNames settingName = CommonUtils.SettingNames.valueOf(key);
            AppUtils.setBooleanSetting(settingName, value);
        }
        catch(Exception x)
        { }
    }

    public void setFloatValue(String key, float value) {
        try {
            CommonUtils.SettingNames settingName = CommonUtils.SettingNames.valueOf(key);
            AppUtils.setFloatSetting(settingName, value);
        }
        catch(Exception x)
        { }
    }

    public void setIntValue(String key, int value) {
        try {
            CommonUtils.SettingNames settingName = CommonUtils.SettingNames.valueOf(key);
            AppUtils.setIntSetting(settingName, value);
        }
        catch(Exception x)
        { }
    }

    public void setLongValue(String key, long value) {
        try {
            CommonUtils.SettingNames settingName = CommonUtils.SettingNames.valueOf(key);
            AppUtils.setLongSetting(settingName, value);
        }
        catch(Exception x)
        { }
    }

    public void setResourceString(String key, String value) {
        try {
            // Any exception from setResourceOverride is swallowed, so this call never fails back
            // into the script.
            AppUtils.setResourceOverride(key, value);
        } catch (Exception _x) {
            // eat it
        }
    }

    public void setStringValue(String key, String value) {
        try {
            CommonUtils.SettingNames settingName = CommonUtils.SettingNames.valueOf(key);
            AppUtils.setStringSetting(settingName, value);
        }
        catch(Exception x)
        { }
    }

    public void setVersion(int version) {
        AppUtils.log("new successful config version:" + version);
        AppUtils.setIntSetting(CommonUtils.SettingNames.lastConfigVersion, version);
    }

    public boolean showMessage(String title, String message) {
        AppUtils.log("script attempting to show msg:" + message);
        if (title == null || title.isEmpty() || message == null || message.isEmpty())
            return false;

        // The flag is only set after the dialog appears on the main thread, so two quick calls can
        // both get past this check. Both tasks then run in order on the main thread, and the check
        // in ShowMessageTask.run drops the second one.
        if (showingMessage)
            return false;

        // The dialog has to be built on the main thread, so the task is posted to ConfigManager's
        // main-looper handler; true means the task was posted, not that the dialog was shown.
        ConfigManager.instance.handler.post(new ShowMessageTask(this, title, message));
        return true;
    }

    public boolean trackEvent(String eventCategory, String eventAction, String eventLabel) {
        try {
            // Both names must exactly match CommonUtils enum constants; an unknown name returns
            // false and no event is sent.
            AppUtils.trackEvent(CommonUtils.EventCategory.valueOf(eventCategory),
                CommonUtils.EventAction.valueOf(eventAction), eventLabel);
        }
        catch (Exception x)
        {
            return false;
        }

        return true;
    }
    //endregion
}
