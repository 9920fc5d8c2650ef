/*
 * Static helpers. log takes a format string and arguments, the getters read three integer flash
 * settings whose defaults are 0, 1 and 2, and getModel returns the device model URI-encoded.
 */
package com.renrino.remote;

import android.net.Uri;
import android.os.Build;

import com.renrino.appviewer.utils.AppUtils;
import com.renrino.appviewer.utils.CommonUtils.SettingNames;

public class Logger {

	public static void log(String format, Object... args) {
	}

	public static int getMode() {
		return AppUtils.getIntSetting(SettingNames.FLASH_MODE, 0);
	}

	public static int getLocal() {
		return AppUtils.getIntSetting(SettingNames.FLASH_LOCAL, 1);
	}

	public static int getBandwidth() {
		return AppUtils.getIntSetting(SettingNames.FLASH_BANDWIDTH, 2);
	}

	public static Object getModel() {
		return Uri.encode(Build.MODEL);
	}
}
