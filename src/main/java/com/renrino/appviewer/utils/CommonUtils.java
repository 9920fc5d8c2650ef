/*
 * Groups the app's shared enum constants: preference keys, tracking categories, actions and
 * dimensions, and store types. None has fields or methods, so other code depends only on each
 * constant's name.
 */
package com.renrino.appviewer.utils;

/**
 * Names shared across the app: the preference keys (each constant's name is its stored key, and
 * the config script reaches them by name) and the tracking categories.
 */
public class CommonUtils {

    /**
     * Renaming a constant changes the key it reads and writes, and the config script then no
     * longer finds it under the old name.
     */
    public enum SettingNames {
        ADJUSTMENT_RATE, AUDIO_BUFFER_SIZE_IN_SECS, AppsvInactive, AppsvKinetic, DEFAULT_HOMEPAGE,
        FLASH_BANDWIDTH, FLASH_ENGINE, FLASH_LOCAL, FLASH_MODE, FLASH_NAVIGATION, FLASH_PORT, FONT_SIZE,
        INTERACTION_MODE_TIMEOUT, MIN_FRAME_BUFFER, MOVIE_BUFFER_IN_SEC, PLAYER_TOLERANCE_IN_SECS,
        PRIVACY_PRIVATEBROWSING, SETTINGS_ADBLOCK, SETTINGS_AUTOFULLSCREEN, SETTINGS_COLORS,
        SETTINGS_DONOTTRACK, SETTINGS_POPUP, SETTINGS_USERAGENT, adalc, addbookmarkv1, addbookmarkv2, adid,
        admob, adscont, appsvguid, avid, continueAdsSeconds, currentTheme, cursess, dnum, expiration,
        flashKeyboardPressed, forceversion, helpStage, historyShortcutUsed, installed, lastConfigVersion,
        lastdiscmsg, lastdistimes, lbolt, maxsess, mouseModePressed, newAds, normalScreenPressed,
        purchaseOrSubscription, refstr, tutorialshown, upgradeMessageCounter, userGroup, wallMeta,
        /**
         * Ten numbered slots, 0 to 9, each with a URL, a file name and a tries key; a slot's three
         * keys share its digit.
         */
        downloadUrl0, downloadUrl1, downloadUrl2, downloadUrl3, downloadUrl4,
        downloadUrl5, downloadUrl6, downloadUrl7, downloadUrl8, downloadUrl9,
        downloadFileName0, downloadFileName1, downloadFileName2, downloadFileName3, downloadFileName4,
        downloadFileName5, downloadFileName6, downloadFileName7, downloadFileName8, downloadFileName9,
        downloadTries0, downloadTries1, downloadTries2, downloadTries3, downloadTries4,
        downloadTries5, downloadTries6, downloadTries7, downloadTries8, downloadTries9
    }

    /**
     * Used as the category in AppUtils.trackEvent calls; for example, UI for banner shows and
     * clicks.
     */
    public enum EventCategory {
        UI, Network, System, Commerce, Settings
    }

    /**
     * Paired with a category and a label string in trackEvent; for example, Commerce with
     * DeclineBuy and the label SetHomepage.
     */
    public enum EventAction {
        Search, navigateUrl, GetServerProfileFail, FlashConnectFail, Diagnostics, ShowAd, Click, DeclineBuy,
        SetHomepage, BuyClick, BuyShowMessage, BuyShowMessageCancel
    }

    public enum UserDimension {
        Homepage, Settings, UserGroup, IsPremium, TotalSessionCount
    }

    public enum HitDimension {
        None, Search, URL
    }

    public enum StoreTypes {
        GOOGLEPLAY, AMAZON
    }
}
